/*
 * Drives the first screen's source choice: a button toggles a hidden pair of options, one opening
 * CustomizeWallpaperActivity and one handing off to MainActivity.chooseImage. mState records
 * whether the options are shown. onClick animates them in, returnPicker animates them out, and the
 * option views are enabled only while visible. The views are kept in static fields so MainFragment
 * can call hideHint without an instance; they point at the most recently created view. A hint
 * blinks until the about page has been seen, and the static isValid and fromGoogle helpers serve
 * MainFragment's handling of the picked image.
 */
package com.pridevex.tholotis.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.pridevex.tholotis.CustomizeWallpaperActivity;
import com.pridevex.tholotis.MainActivity;
import com.pridevex.tholotis.R;
import com.pridevex.tholotis.utils.Util;

/**
 * This fragments are responsible for the 1st screen of the app
 * Their purpose is to give the user the ability to choose a wallpaper from
 * one of the available wallpapers or from a gallery picture
 */
public class PickSourceFragment extends Fragment implements View.OnClickListener {

    /**
     * STATE_INVISIBLE also equals the pager position MainFragment uses for this page.
     */
    public static final int STATE_INVISIBLE = 0;
    public static final int STATE_VISIBLE = 1;
    /**
     * Static, so it survives view recreation; onCreateView resets it to match the freshly hidden
     * picker.
     */
    public static int mState = STATE_INVISIBLE;
    /**
     * Request code that MainFragment.onActivityResult matches against the gallery result.
     */
    public static final int SELECT_PHOTO = 100;
    MainActivity mActivity;
    static TextView mPickWall;
    static TextView mPickGallery;
    static Button mPickImage;
    static View mIncludePicker;
    static View mFragmentView;
    static View mHint;
    static View mLogo;
    /**
     * The endless hint blink, cancelled when the view is destroyed.
     */
    ObjectAnimator mHintAnimator;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Throws ClassCastException unless the host is MainActivity, whose chooseImage the gallery
        // option calls.
        mActivity = (MainActivity) getActivity();
        mFragmentView = inflater.inflate(R.layout.pick_source, container, false);
        mPickImage = (Button) mFragmentView.findViewById(R.id.btn_pick_image_source);
        mIncludePicker = mFragmentView.findViewById(R.id.include_pick_wall_gallery);
        mPickWall = (TextView) mIncludePicker.findViewById(R.id.wallpaper);
        mPickGallery = (TextView) mIncludePicker.findViewById(R.id.gallery);

        mPickImage.setOnClickListener(this);
        mPickWall.setOnClickListener(this);
        mPickGallery.setOnClickListener(this);

        // The options start transparent and disabled, so they cannot be tapped until the picker is
        // shown.
        mIncludePicker.setAlpha(0f);
        mPickWall.setEnabled(false);
        mPickGallery.setEnabled(false);
        mState = STATE_INVISIBLE;

        animateHint();

        return mFragmentView;

    }

    /**
     * Until the about page has been seen, the hint blinks 1 -> 0 -> 1 every 1500 ms, forever.
     */
    private void animateHint () {

        // hideHint reads this static mHint, so it depends on animateHint having run in some
        // onCreateView first.
        mHint = mFragmentView.findViewById(R.id.hint);
        boolean seenabout = getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("seenabout", false);

        if (!seenabout) {

            // About page not seen yet, animate the hint
            mHintAnimator = ObjectAnimator.ofFloat(mHint, "alpha", 1.0f, 0.0f, 1.0f);
            mHintAnimator.setDuration(1500);
            mHintAnimator.setInterpolator(new DecelerateInterpolator());
            mHintAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mHintAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mHintAnimator.start();

        } else {
            // About page already seen, make hint invisible
            mHint.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mHintAnimator stays null when the about page had already been seen, since no blink was
        // started.
        if (mHintAnimator != null)
            mHintAnimator.cancel();
    }

    /**
     * Fades the hint from full opacity to 0 over 300 ms and then marks it INVISIBLE. It always
     * starts from 1, whatever the hint's current alpha is.
     */
    public static void hideHint () {

        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(mHint, "alpha", 1.0f, 0.0f);
        fadeAnim.setDuration(300);
        fadeAnim.setInterpolator(new DecelerateInterpolator());
        fadeAnim.start();
        // Adding the listener just after start still catches the end, because the end callback
        // comes on a later animation frame.
        fadeAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mHint.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

    }

    /**
     * Checks only the end of the path text: "photo.gif" and "PHOTO.GIF" are rejected, while
     * "photo.jpg" is accepted.
     */
    public static boolean isValid(String path) {
        return !path.endsWith("gif") && !path.endsWith("GIF");
    }

    /**
     * Substring test on the Uri string, so any Uri containing the Google Photos package name, as
     * its authority or elsewhere, counts.
     */
    public static boolean fromGoogle(String uri) {
        return uri.contains("com.google.android.apps.photos");
    }

    @Override
    public void onClick(View v) {

        if (v == mPickImage) {

            // When showing, the button moves 68 dp down while the options fade in over 150 ms and
            // rise 48 dp, with all three animations starting together.
            if (mState == STATE_INVISIBLE) {
                // Show picker options
                // Move the pickImage button and translate the picker options in place
                ObjectAnimator animatorUp = ObjectAnimator.ofFloat(mPickImage, "translationY", 0, Util.dpToPx(getActivity(), 68));
                animatorUp.setInterpolator(new DecelerateInterpolator(2f));
                animatorUp.setDuration(300);
                ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(mIncludePicker, "alpha", 0f, 1f);
                animatorAlpha.setInterpolator(new AccelerateInterpolator());
                animatorAlpha.setDuration(150);
                ObjectAnimator animatorDown = ObjectAnimator.ofFloat(mIncludePicker, "translationY", 0, -Util.dpToPx(getActivity(), 48));
                animatorDown.setInterpolator(new DecelerateInterpolator(2f));
                animatorDown.setDuration(300);
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(animatorUp, animatorAlpha, animatorDown);
                animSet.start();
                // The options are enabled right away, before the animation ends, and mState flips
                // so the next tap on the button hides them.
                mPickWall.setEnabled(true);
                mPickGallery.setEnabled(true);
                mState = STATE_VISIBLE;
            } else if (mState == STATE_VISIBLE) {
                returnPicker();
            }
        } else if (v == mPickWall) {
            Intent customizeScreen = new Intent(getActivity(), CustomizeWallpaperActivity.class);
            getActivity().startActivity(customizeScreen);
        } else if (v == mPickGallery) {
            mActivity.chooseImage();
        }

    }

    /**
     * Reverses the show animation from fixed end values (button at 68 dp, options at -48 dp), so
     * it assumes the picker is fully shown. The 50 ms fade hides the options well before they
     * finish sliding back.
     */
    public void returnPicker() {
        ObjectAnimator animatorDown = ObjectAnimator.ofFloat(mPickImage, "translationY", Util.dpToPx(getActivity(), 68), 0);
        animatorDown.setInterpolator(new DecelerateInterpolator(2f));
        animatorDown.setDuration(300);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(mIncludePicker, "alpha", 1f, 0f);
        animatorAlpha.setInterpolator(new AccelerateInterpolator());
        animatorAlpha.setDuration(50);
        ObjectAnimator animatorUp = ObjectAnimator.ofFloat(mIncludePicker, "translationY", -Util.dpToPx(getActivity(), 48), 0);
        animatorUp.setInterpolator(new DecelerateInterpolator(2f));
        animatorUp.setDuration(300);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animatorUp, animatorAlpha, animatorDown);
        animSet.start();
        // Disabling the hidden options keeps the transparent views from receiving taps.
        mPickWall.setEnabled(false);
        mPickGallery.setEnabled(false);
        mState = STATE_INVISIBLE;
    }

}
