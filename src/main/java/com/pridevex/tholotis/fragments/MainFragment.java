/*
 * Hosts the main two-page ViewPager, with the source picker at position 0 and the about page at
 * position 1; it fades the pager in and applies a zoom-out page transformer. Selecting the about
 * page sets the seenabout flag in the PREFERENCE file, which PickSourceFragment reads to decide
 * whether its hint blinks. Until that flag is set, every pager scroll state change also calls
 * AboutFragment.scrollToBottom, and each change hides the hint. The fragment also handles the
 * gallery pick result: Google Photos content goes to CropActivity as a Uri, and other images go as
 * a resolved file path, with GIFs rejected.
 */
package com.pridevex.tholotis.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.pridevex.tholotis.CropActivity;
import com.pridevex.tholotis.R;
import com.pridevex.tholotis.utils.Util;

public class MainFragment extends Fragment {

    View mFragmentView;
    View mLogoView;
    ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mFragmentView = inflater.inflate(R.layout.main_fragment, container, false);
        mLogoView = mFragmentView.findViewById(R.id.fragment_logo);
        mPager = (ViewPager) mFragmentView.findViewById(R.id.pager);
        // The pages are nested fragments, so they go through the child fragment manager rather
        // than the activity's.
        mPager.setAdapter(new ScreenSlidePagerAdapter(getChildFragmentManager()));
        mPager.setCurrentItem(0);

        ObjectAnimator animFade = ObjectAnimator.ofFloat(mPager, "alpha", 0f, 1f);
        animFade.setDuration(750);
        animFade.setInterpolator(new DecelerateInterpolator());
        animFade.start();
        // Passing true makes the pager draw pages from last to first, so the leftmost page ends up
        // on top while the transformer shrinks them.
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Position 1 is the about page in ScreenSlidePagerAdapter. commit writes the flag
                // synchronously, so later reads in the scroll callback see it.
                if (i == 1) {
                    // Mark the about page as seen
                    getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("seenabout", true).commit();
                }
            }

            // Runs on every scroll state change (dragging, settling, idle), so hideHint may run
            // several times during one swipe.
            @Override
            public void onPageScrollStateChanged(int i) {
                // Hide hint item
                PickSourceFragment.hideHint();
                // Scroll about section to last element (the logo)
                boolean seenabout = getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("seenabout", false);
                // Once seenabout is true, this no longer forces the about page to scroll.
                if (!seenabout)
                    AboutFragment.scrollToBottom();
            }
        });

        return mFragmentView;

    }

    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // STATE_INVISIBLE is 0, so position 0 yields PickSourceFragment and any other
            // position, with a count of 2 that is position 1, yields AboutFragment. A new fragment
            // is built each time the adapter asks for one.
            if (position == PickSourceFragment.STATE_INVISIBLE)
                return new PickSourceFragment();
            return new AboutFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        // Any request code other than SELECT_PHOTO, or a result other than OK, goes to the
        // superclass. An OK result with a null intent is ignored.
        if (!(requestCode == PickSourceFragment.SELECT_PHOTO && resultCode == Activity.RESULT_OK)) {
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        }else if (imageReturnedIntent != null) {
            switch (requestCode) {
                case PickSourceFragment.SELECT_PHOTO:
                    if (resultCode == Activity.RESULT_OK) {

                        // For Google Photos, CropActivity gets the Uri itself, and the PATH extra
                        // holds the marker GOOGLE. Other sources are resolved to a file path first.
                        if (PickSourceFragment.fromGoogle(imageReturnedIntent.getData().toString())) {
                            Intent customizeScreen = new Intent(getActivity(), CropActivity.class);
                            customizeScreen.putExtra(CropActivity.PATH, CropActivity.GOOGLE);
                            customizeScreen.putExtra(CropActivity.GOOGLE, imageReturnedIntent.getData());
                            getActivity().startActivity(customizeScreen);
                            Log.i("Is from google", imageReturnedIntent.getData().toString());
                        } else {
                            // Util.getRealPathFromURI turns the content Uri into a file path.
                            // isValid then checks it by extension, and a rejected path only shows
                            // a short toast.
                            String path = Util.getRealPathFromURI(imageReturnedIntent.getData(), getActivity());
                            Log.i("path", path);
                            if (PickSourceFragment.isValid(path)) {
                                Log.i("valid path", path);
                                Intent customizeScreen = new Intent(getActivity(), CropActivity.class);
                                customizeScreen.putExtra(CropActivity.PATH, path);
                                getActivity().startActivity(customizeScreen);
                            } else {
                                Toast.makeText(getActivity(), "Image file not valid", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
            }
        }

    }

    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

        /**
         * With MIN_SCALE at 0, a page at position ±1 is scaled to nothing, while MIN_ALPHA keeps
         * its alpha at 0.5 until it passes ±1 and goes fully transparent.
         */
        private static final float MIN_SCALE = 0.0f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            // Position is the page's offset from the centre in page widths: 0 is centred, -1 is
            // one page to the left and 1 is one page to the right.
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]

                // Modify the default slide transition to shrink
                // the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Example: position 0.5 on a 1000 x 2000 page gives scale 0.5, vertMargin 500 and
                // horzMargin 250. That makes translationX -250 + 250 = 0 and alpha 0.5 + 0.5 × 0.5
                // = 0.75.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Pages left of centre are pushed right and pages on the right are pushed left,
                // pulling the shrinking pages toward the centre.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
