/*
 * Builds the splash view: a logo above the app name, with the name faded in and slid down into
 * place after a delay. On API 16 and below it inflates a support layout whose logo is a plain
 * ImageView, and only the text is animated. On newer versions the layout holds an
 * AnimatedLogoView, which is loaded with an SVG resource and told to reveal itself 150 ms later,
 * and the text animation waits 1200 ms instead of 650 ms. Both branches set the same font on the
 * text and build the same alpha and translation animators.
 */
package com.pridevex.tholotis.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevex.tholotis.R;
import com.pridevex.tholotis.utils.AnimatedLogoView;
import com.pridevex.tholotis.utils.Util;

/**
 * This fragment contains the animated logo
 * and the animated app name below it.
 */
public class AnimatedLogoFragment extends Fragment {

    View mFragmentView;
    TextView mText;
    /**
     * Assigned only on the newer-API branch; it stays null when the support layout is used.
     */
    AnimatedLogoView mLogo;
    Typeface mTypeface;
    /**
     * Assigned only on the API 16 and below branch, where the logo view is not animated.
     */
    ImageView mDrop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT <= 16) {

            mFragmentView = inflater.inflate(R.layout.logo_fragment_support, container, false);
            mText = (TextView) mFragmentView.findViewById(R.id.tv_tholotis);
            mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/patuaone.otf");
            mDrop = (ImageView) mFragmentView.findViewById(R.id.animated_logo);

            mText.setTypeface(mTypeface);

            // A single-value alpha animator runs from the current alpha to 0. With zero duration
            // it hides the text at once, so the text does not show during the start delay before
            // the fade-in set begins.
            ObjectAnimator animatorAlphaStart = ObjectAnimator.ofFloat(mText, "alpha", 0f);
            animatorAlphaStart.setInterpolator(new AccelerateInterpolator());
            animatorAlphaStart.setDuration(0);
            animatorAlphaStart.start();
            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(mText, "alpha", 0f, 1f);
            animatorAlpha.setInterpolator(new AccelerateInterpolator());
            animatorAlpha.setDuration(500);

            // Starts the text 48 dp (converted by Util.dpToPx) above its layout position and
            // decelerates it to 0. It runs 100 ms shorter than the 500 ms fade.
            ObjectAnimator animatorY
                    = ObjectAnimator.ofFloat(mText, "translationY", -Util.dpToPx(getActivity(), 48), 0);
            animatorY.setInterpolator(new DecelerateInterpolator());
            animatorY.setDuration(400);

            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(animatorAlpha, animatorY);
            // The fade and the slide start together 650 ms after onCreateView.
            animSet.setStartDelay(650);
            animSet.start();

        } else {
            mFragmentView = inflater.inflate(R.layout.logo_fragment, container, false);
            mText = (TextView) mFragmentView.findViewById(R.id.tv_tholotis);
            mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/patuaone.otf");
            mLogo = (AnimatedLogoView) mFragmentView.findViewById(R.id.animated_logo);
            mLogo.setSvgResource(R.raw.logo_droplet);

            // Posted on a new Handler, so reveal runs 150 ms later on a later main-thread pass,
            // after onCreateView has returned the view.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT > 16) {
                        mLogo.reveal();
                    }
                }
            }, 150);

            mText.setTypeface(mTypeface);

            ObjectAnimator animatorAlphaStart = ObjectAnimator.ofFloat(mText, "alpha", 0f);
            animatorAlphaStart.setInterpolator(new AccelerateInterpolator());
            animatorAlphaStart.setDuration(0);
            animatorAlphaStart.start();
            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(mText, "alpha", 0f, 1f);
            animatorAlpha.setInterpolator(new AccelerateInterpolator());
            animatorAlpha.setDuration(500);

            ObjectAnimator animatorY
                    = ObjectAnimator.ofFloat(mText, "translationY", -Util.dpToPx(getActivity(), 48), 0);
            animatorY.setInterpolator(new DecelerateInterpolator());
            animatorY.setDuration(400);

            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(animatorAlpha, animatorY);
            // Waits 1200 ms here, longer than the support branch, so the logo reveal posted at 150
            // ms gets a head start before the name appears.
            animSet.setStartDelay(1200);
            animSet.start();
        }

        return mFragmentView;
    }

}
