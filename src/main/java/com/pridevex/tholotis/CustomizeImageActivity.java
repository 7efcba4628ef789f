/*
 * Lets the user blur, dim and, for premium users, tint the bitmap held in StaticResources,
 * previews the result full screen, then sets it as the wallpaper, saves it or shares it. In
 * onCreate a pre-draw listener waits for the background view to be measured and then starts
 * GetSelectedImage, which crops a copy of the shared bitmap to the view size. That task's
 * onPostExecute shows the crop, starts InflateDoneView and grows the FAB into view. Fragment
 * callbacks run RecreateImage on the small crop for previews, while EditSave, EditSetSave and
 * EditShare reprocess the full original using values read from the fragments' static views. The
 * isSetting flag gates repeated save taps, and addDoneScreen and hideAndFinish animate an overlay
 * around a save before the activity finishes.
 */
package com.pridevex.tholotis;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pridevex.tholotis.blur.utils.StackBlurManager;
import com.pridevex.tholotis.fragments.EditImageFragment;
import com.pridevex.tholotis.fragments.TintImageFragment;
import com.pridevex.tholotis.utils.CircularProgressBar;
import com.pridevex.tholotis.utils.CrossFadeDrawable;
import com.pridevex.tholotis.utils.ImageDimensions;
import com.pridevex.tholotis.utils.StaticResources;
import com.pridevex.tholotis.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CustomizeImageActivity extends ActionBarActivity implements
        EditImageFragment.Callbacks, TintImageFragment.TintCallbacks {

    /**
     * Origin selectors for addDoneScreen: FROM_FAB starts the reveal circle at the FAB's centre,
     * and any other value starts it at the top-right corner of the background.
     */
    static final public int FROM_FAB = 0;
    static final public int FROM_TOP = 1;
    static final public String TAG = "Customize Image Activity";
    static final public String IMAGE = "IMAGETOBLUR";
    /**
     * Replaced with a new instance on every processing pass, so each blur starts from the bitmap
     * given to the constructor rather than from an earlier result.
     */
    private StackBlurManager mStackBlurManager;
    /**
     * Lower bounds for the pager indicator circles, so the inactive page's circle is drawn at half
     * size and half opacity.
     */
    private static final float MIN_SCALE = 0.5f;
    private static final float MIN_ALPHA = 0.5f;
    ImageView mBackground;
    ImageDimensions dimens;
    /**
     * mEditable is the crop sized to the background view and feeds previews and the palette;
     * mOriginal is the full copy of the shared bitmap and feeds every export.
     */
    Bitmap mEditable;
    Bitmap mOriginal;
    ViewPager mPager;
    View mCircle1, mCircle2;
    /**
     * Overwritten on each pre-draw of the background view, so it always holds the latest measured
     * size.
     */
    public int mBackgroundHeight;
    CircularProgressBar mProgressBar;
    public int mBackgroundWidth;
    /**
     * Turned true on the first pre-draw so that GetSelectedImage is started only once, although
     * the listener keeps firing.
     */
    public boolean gotDimens = false;
    View mDoneButton;
    public boolean isSetting = false;
    public boolean tooBig = false;
    /**
     * Stays null until InflateDoneView has run, which happens only after the image has loaded; the
     * toolbar menu checks it to ignore early taps.
     */
    RelativeLayout mDoneView;
    CircularProgressBar mDoneProgressBar;
    ImageView mImageAnim;
    AnimationDrawable animationDrawable;
    FrameLayout mFrameParent;
    /**
     * Background colour for the done overlay, filled in when palette generation in InflateDoneView
     * completes.
     */
    int paletteExtractedColor;

    /**
     * FAB handler: shows the spinner and runs EditSetSave, which sets the wallpaper and may also
     * save a file.
     */
    View.OnClickListener onSaveClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isSetting) {
                // Set here, so that a second tap before the worker starts is ignored too.
                isSetting = true;
                startLoadingAnimation();
                new EditSetSave().execute();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customize_main);

        initToolbar();
        Util.enableTranslucencyInLollipop(this);

        mFrameParent = (FrameLayout) findViewById(R.id.content_frame);
        mProgressBar = (CircularProgressBar) findViewById(R.id.progressbar);
        mBackground = (ImageView) findViewById(R.id.background);
        mDoneButton = findViewById(R.id.fab_done);
        mPager = (ViewPager) findViewById(R.id.customize_pager);
        // The adapter supplies the pager fragments whose static views the transformer and the
        // export tasks read directly.
        mPager.setAdapter(new Util.ViewPagerAdapter(getSupportFragmentManager()));
        mCircle1 = findViewById(R.id.circle1);
        mCircle2 = findViewById(R.id.circle2);
        mDoneButton.setOnClickListener(onSaveClicked);

        // Starts the FAB and the progress bar at scale 0, so that animateScaleFab(true) can grow
        // them once the image has loaded.
        animateScaleFab(false);
        // The image is not loaded here because the background's size is unknown until layout;
        // loading is deferred to the first pre-draw.
        getDimensionsAndRetrieveImage(mBackground);

        // On a first run the indicator appears after 2000 ms; otherwise it is shown at once.
        SharedPreferences prefs= getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        boolean firstrun = prefs.getBoolean("firstrun", true);

        // Only premium users get the indicator and the page transformer; circle2 starts shrunk and
        // faded because the first page is the one showing.
        if (CropActivity.mIsPremium) {
            if (firstrun) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.pager_indicator).setVisibility(View.VISIBLE);
                    }
                }, 2000);
            }
            else {
                findViewById(R.id.pager_indicator).setVisibility(View.VISIBLE);
            }
            mPager.setPageTransformer(true, new SlidePageTransformer());
            mCircle2.setAlpha(MIN_ALPHA);

            mCircle2.setScaleX(MIN_SCALE);
            mCircle2.setScaleY(MIN_SCALE);
        }
    }

    /**
     * With true, the FAB and the progress bar grow from scale 0 to 1 together over 500 ms after a
     * 500 ms delay, easing out; with false, zero-duration animators set both to scale 0 at once.
     */
    public void animateScaleFab(boolean animate) {
        if (animate) {
            ObjectAnimator scaleXFAB = ObjectAnimator.ofFloat(mDoneButton, "scaleX", 0, 1);
            scaleXFAB.setInterpolator(new DecelerateInterpolator(2.0f));
            scaleXFAB.setDuration(500);

            ObjectAnimator scaleYFAB = ObjectAnimator.ofFloat(mDoneButton, "scaleY", 0, 1);
            scaleYFAB.setInterpolator(new DecelerateInterpolator(2.0f));
            scaleYFAB.setDuration(500);

            ObjectAnimator scaleXProgress = ObjectAnimator.ofFloat(mProgressBar, "scaleX", 0, 1);
            scaleXProgress.setInterpolator(new DecelerateInterpolator(2.0f));
            scaleXProgress.setDuration(500);

            ObjectAnimator scaleYProgress = ObjectAnimator.ofFloat(mProgressBar, "scaleY", 0, 1);
            scaleYProgress.setInterpolator(new DecelerateInterpolator(2.0f));
            scaleYProgress.setDuration(500);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(scaleXFAB, scaleYFAB, scaleXProgress, scaleYProgress);
            set.setStartDelay(500);
            set.start();
        }
        else {
            ObjectAnimator scaleXFAB = ObjectAnimator.ofFloat(mDoneButton, "scaleX", 0);
            scaleXFAB.setInterpolator(new DecelerateInterpolator(2.0f));
            scaleXFAB.setDuration(0);

            ObjectAnimator scaleYFAB = ObjectAnimator.ofFloat(mDoneButton, "scaleY", 0);
            scaleYFAB.setInterpolator(new DecelerateInterpolator(2.0f));
            scaleYFAB.setDuration(0);

            ObjectAnimator scaleXProgress = ObjectAnimator.ofFloat(mProgressBar, "scaleX", 0);
            scaleXProgress.setInterpolator(new DecelerateInterpolator(2.0f));
            scaleXProgress.setDuration(0);

            ObjectAnimator scaleYProgress = ObjectAnimator.ofFloat(mProgressBar, "scaleY", 0);
            scaleYProgress.setInterpolator(new DecelerateInterpolator(2.0f));
            scaleYProgress.setDuration(0);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(scaleXFAB, scaleYFAB, scaleXProgress, scaleYProgress);
            set.start();
        }
    }

    /**
     * Builds the toolbar menu: save runs EditSave unless a save is already running, share runs
     * EditShare, and the close icon finishes the activity.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Nothing can be saved or shared until the image and the done view have loaded.
                if (mDoneView == null)
                    return true;
                switch (menuItem.getItemId()) {
                    case R.id.menu_save:
                        if (!isSetting) {
                            isSetting = true;
                            new EditSave().execute();
                        }
                        break;
                    case R.id.menu_share:
                        shareImage();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.gc();
                finish();
            }
        });
    }


    /**
     * The listener is never removed, so it runs before every frame. Returning true lets each draw
     * go ahead; the dimensions are refreshed each time but only the first call starts loading.
     */
    public void getDimensionsAndRetrieveImage(final ImageView imageView) {
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // These run on the UI thread before the task starts. doInBackground reads them
                // from its worker thread.
                mBackgroundHeight = imageView.getMeasuredHeight();
                mBackgroundWidth = imageView.getMeasuredWidth();
                if (!gotDimens) {
                    new GetSelectedImage().execute();
                }
                gotDimens = true;
                return true;
            }
        });
    }

    /**
     * Shows the bitmap and fades the view in from alpha 0 to 1 over 800 ms.
     */
    public void setupBackground(final Bitmap background) {
        mBackground.setImageBitmap(background);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mBackground, "alpha", 0, 1).setDuration(800);
        alpha.start();
    }

    public Bitmap getOriginalImage() {
        return mOriginal;
    }

    public void shareImage() {
        new EditShare().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSeekbarChange(ArrayList<Integer> values) {
        new RecreateImage().execute(values);
    }

    @Override
    public void onTintChange(ArrayList<Integer> values) {
        new RecreateImage().execute(values);
    }

    /**
     * Bounds val to [min, max]; for example clamp(0.3, 0.5, 1) gives 0.5 and clamp(0.8, 0.5, 1)
     * gives 0.8.
     */
    public static float clamp(float val, float min, float max) {
        return Math.max(min, Math.min(max, val));
    }

    /**
     * Animates the controls of both pager fragments through their static view fields, so those
     * views must exist whenever a page lies in (0,1].
     */
    public class SlidePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            View blur = EditImageFragment.mBlurSeekBar;
            View dim = EditImageFragment.mDimSeekBar;
            View blurLabel = EditImageFragment.mBlurLabel;
            View dimLabel = EditImageFragment.mDimLabel;
            View check = EditImageFragment.mSaveCheckbox;
            View tint = TintImageFragment.mTintCheckBox;
            View des = TintImageFragment.mDesaturateCheckBox;
            View first = TintImageFragment.mFirstColor;
            View second = TintImageFragment.mSecondColor;

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(1);

            } else if (position <= 0) { // [-1,0]

                // position is in [-1,0] here, so the current page is shifted by at most one pixel.
                view.setTranslationX(position);

            } else if (position <= 1) { // (0,1]

                // Parallax for the edit page controls at factors 0.5, 1 and 1.5 of the page width.
                // With width 1080 and position 0.5, blur moves -270, dim -540 and the checkbox
                // -810, and all of them return to 0 as position reaches 1.
                blur.setTranslationX((float) (-(1-position) * 0.5 * pageWidth));
                blurLabel.setTranslationX((float) (-(1-position) * 0.5 * pageWidth));
                dim.setTranslationX(-(1-position) * pageWidth);
                dimLabel.setTranslationX(-(1-position) * pageWidth);
                check.setTranslationX((float) (-(1-position) * 1.5 * pageWidth));

                // pageWidth/4 and pageWidth/2 are integer divisions done before multiplying. With
                // width 1080 and position 0.5, the first colour moves 135, the tint box 270, and
                // the second colour and desaturate box 540.
                first.setTranslationX(pageWidth/4 * position);

                second.setTranslationX(pageWidth/1 * position);
                tint.setTranslationX(pageWidth/2 * position);
                des.setTranslationX(pageWidth/1 * position);

                // At position 1, circle1 is at full size and circle2 at 0.5, which matches the
                // state set in onCreate. At position 0.3, circle1 is clamped to 0.5 and circle2 is
                // 0.7, so the circles swap as the page slides in.
                float scaleFactor1 = clamp(position,MIN_SCALE,1);
                float scaleFactor2 = clamp((1 - position), MIN_SCALE, 1);

                mCircle1.setScaleX(scaleFactor1);
                mCircle1.setScaleY(scaleFactor1);
                mCircle2.setScaleX(scaleFactor2);
                mCircle2.setScaleY(scaleFactor2);
                mCircle1.setAlpha(clamp(position, MIN_ALPHA, 1));
                mCircle2.setAlpha(clamp((1 - position), MIN_ALPHA, 1));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(1);
            }
        }
    }

    /**
     * Fades the main progress bar in over 200 ms; stopLoadingAnimation reverses this.
     */
    public void startLoadingAnimation() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mProgressBar, "alpha", 0, 1);
        alpha.setDuration(200);
        alpha.start();
    }

    public void stopLoadingAnimation() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mProgressBar, "alpha", 1, 0);
        alpha.setDuration(200);
        alpha.start();
    }

    /**
     * Builds a preview from the view-sized crop, which is much cheaper than the full original used
     * by the export tasks.
     */
    public class RecreateImage extends AsyncTask<ArrayList<Integer>, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoadingAnimation();
        }

        @Override
        protected Bitmap doInBackground(ArrayList<Integer>... params) {
            int blurRadius = params[0].get(0);
            int dimOpacity = params[0].get(1);
            Bitmap finalBitmap = null;
            // Built from mEditable each time, so blur never compounds across slider changes.
            mStackBlurManager = new StackBlurManager(mEditable);
            Bitmap blurred = mStackBlurManager.process(blurRadius);
            if (CropActivity.mIsPremium) {
                // The tinted path is also taken when the tint checkbox view does not exist yet.
                if (TintImageFragment.mTintCheckBox != null && !TintImageFragment.mTintCheckBox.isChecked()) {
                    finalBitmap = Util.getDimmedImage(blurred, dimOpacity);
                    blurred.recycle();
                }
                else {
                    Bitmap tinted = Util.getTintedBitmap(blurred, TintImageFragment.mColors, TintImageFragment.shouldDesaturate());
                    finalBitmap = Util.getDimmedImage(Bitmap.createBitmap(tinted), dimOpacity);
                    blurred.recycle();
                    tinted.recycle();
                }
            }
            else {
                finalBitmap = Util.getDimmedImage(blurred, dimOpacity);
            }
            return finalBitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            super.onPostExecute(result);
            // Cross-fades from the bitmap currently shown to the result over 500 ms. After 1500 ms
            // the plain result bitmap replaces the crossfade drawable.
            if (mBackground != null && mBackground.getDrawable() != null) {
                CrossFadeDrawable crossfade = new CrossFadeDrawable(Util.drawableToBitmap(mBackground.getDrawable()),
                        result);
                crossfade.setCrossFadeEnabled(false);
                mBackground.setImageDrawable(crossfade);
                crossfade.startTransition(500);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackground != null && result != null)
                            mBackground.setImageBitmap(result);
                    }
                },1500);
            }
            stopLoadingAnimation();
        }
    }

    /**
     * Toolbar save: reveals the done overlay from the top corner, processes the full original with
     * the current slider values, writes it to a file, then plays the finish sequence.
     */
    public class EditSave extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            addDoneScreen(FROM_TOP);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Set by the tap that started the save and again here, and cleared in onPostExecute.
            // onSaveClicked and the toolbar save item ignore taps while it is true; share does not.
            isSetting = true;
            Bitmap finalBitmap = null;
            mStackBlurManager = new StackBlurManager(mOriginal);
            Bitmap blurred = mStackBlurManager.process(EditImageFragment.mBlurSeekBar.getProgress());
            if (CropActivity.mIsPremium) {
                if (TintImageFragment.mTintCheckBox != null) {
                    if (!TintImageFragment.mTintCheckBox.isChecked()) {
                        Bitmap dimmed = Util.getDimmedImage(blurred, EditImageFragment.mDimSeekBar.getProgress());
                        blurred.recycle();
                        finalBitmap = dimmed;
                    } else {
                        Bitmap tinted = Util.getTintedBitmap(blurred, TintImageFragment.mColors, TintImageFragment.shouldDesaturate());
                        finalBitmap = Util.getDimmedImage(Bitmap.createBitmap(tinted), EditImageFragment.mDimSeekBar.getProgress());
                        blurred.recycle();
                        tinted.recycle();
                    }
                }
            }
            else {
                finalBitmap = Util.getDimmedImage(blurred, EditImageFragment.mDimSeekBar.getProgress());
                blurred.recycle();
            }
            // Depends only on the checkbox view existing, not on its checked state; EditSetSave
            // also consults shouldSave.
            if (EditImageFragment.mSaveCheckbox != null) {
                Util.savePicture(finalBitmap, Util.getTime(), CustomizeImageActivity.this);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            isSetting = false;
            ObjectAnimator alpha = ObjectAnimator.ofFloat(mDoneProgressBar, "alpha", 1, 0).setDuration(200);
            alpha.start();
            alpha.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mImageAnim.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideAndFinish(CustomizeImageActivity.this);
                        }
                    }, 850);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * Share: processes the full original like EditSave, writes it to a file and returns that file,
     * which onPostExecute sends through a chooser as an image stream. It shows only the small
     * spinner, not the done overlay.
     */
    public class EditShare extends AsyncTask<Void, Void, File> {

        @Override
        protected File doInBackground(Void... params) {
            isSetting = true;
            Bitmap finalBitmap = null;
            mStackBlurManager = new StackBlurManager(getOriginalImage());
            Bitmap blurred = mStackBlurManager.process(EditImageFragment.mBlurSeekBar.getProgress());
            if (CropActivity.mIsPremium) {
                if (TintImageFragment.mTintCheckBox != null) {
                    if (!TintImageFragment.mTintCheckBox.isChecked()) {
                        Bitmap dimmed = Util.getDimmedImage(blurred, EditImageFragment.mDimSeekBar.getProgress());
                        blurred.recycle();
                        finalBitmap = dimmed;
                    } else {
                        Bitmap tinted = Util.getTintedBitmap(blurred, TintImageFragment.mColors, TintImageFragment.shouldDesaturate());
                        finalBitmap = Util.getDimmedImage(Bitmap.createBitmap(tinted), EditImageFragment.mDimSeekBar.getProgress());
                        blurred.recycle();
                        tinted.recycle();
                    }
                }
            }
            else {
                finalBitmap = Util.getDimmedImage(blurred, EditImageFragment.mDimSeekBar.getProgress());
                blurred.recycle();
            }
            return Util.savePicture(finalBitmap, Util.getTime(), CustomizeImageActivity.this);
        }

        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            isSetting = false;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // On API 21 and later, the chooser's target opens as its own document task in recents.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.setType("image/*");
            Uri uri = Uri.fromFile(result);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, null));
            stopLoadingAnimation();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoadingAnimation();
        }
    }

    /**
     * FAB action: reveals the done overlay from the FAB, sets the processed full-size image as the
     * wallpaper, saves it to a file when shouldSave allows, then plays the finish sequence.
     */
    public class EditSetSave extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            addDoneScreen(FROM_FAB);
        }

        @Override
        protected Void doInBackground(Void... params) {
            isSetting = true;
            Bitmap finalBitmap = null;
            mStackBlurManager = new StackBlurManager(mOriginal);
            Bitmap blurred = mStackBlurManager.process(EditImageFragment.mBlurSeekBar.getProgress());
            if (CropActivity.mIsPremium) {
                if (TintImageFragment.mTintCheckBox != null) {
                    if (!TintImageFragment.mTintCheckBox.isChecked()) {
                        Bitmap dimmed = Util.getDimmedImage(blurred, EditImageFragment.mDimSeekBar.getProgress());
                        blurred.recycle();
                        finalBitmap = dimmed;
                    } else {
                        Bitmap tinted = Util.getTintedBitmap(blurred, TintImageFragment.mColors, TintImageFragment.shouldDesaturate());
                        finalBitmap = Util.getDimmedImage(Bitmap.createBitmap(tinted), EditImageFragment.mDimSeekBar.getProgress());
                        blurred.recycle();
                        tinted.recycle();
                    }
                }
            }
            else {
                finalBitmap = Util.getDimmedImage(blurred, EditImageFragment.mDimSeekBar.getProgress());
                blurred.recycle();
            }
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            // An IOException is only printed, so the save step and the done animation still run.
            try {
                wallpaperManager.setBitmap(finalBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (EditImageFragment.mSaveCheckbox != null) {
                if (EditImageFragment.shouldSave()) {
                    Util.savePicture(finalBitmap, Util.getTime(), CustomizeImageActivity.this);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            isSetting = false;
            ObjectAnimator alpha = ObjectAnimator.ofFloat(mDoneProgressBar, "alpha", 1, 0).setDuration(200);
            alpha.start();
            alpha.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mImageAnim.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideAndFinish(CustomizeImageActivity.this);
                        }
                    }, 850);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    @SuppressLint("NewApi")
    public void addDoneScreen(int fromWhere) {
        mFrameParent.addView(mDoneView);
        final View doneView = mFrameParent.getChildAt(mFrameParent.getChildCount() - 1);
        doneView.setBackgroundColor(paletteExtractedColor);
        if(Build.VERSION.SDK_INT >= 21) {
            int cx;
            int cy;
            // FROM_FAB uses the FAB's centre; otherwise the circle starts at the top-right corner
            // (mBackgroundWidth, 0). The end radius is the larger side of the background, for
            // example 1920 for 1080x1920.
            if (fromWhere == FROM_FAB) {
                cx = (mDoneButton.getLeft() + mDoneButton.getRight()) / 2;
                cy = (mDoneButton.getTop() + mDoneButton.getBottom()) / 2;
            }
            else {
                cx = mBackgroundWidth;
                cy = 0;
            }
            Animator circularReveal;
            circularReveal = ViewAnimationUtils.createCircularReveal(doneView, cx, cy, 0, Math.max(mBackgroundWidth, mBackgroundHeight));
            doneView.setVisibility(View.VISIBLE);
            circularReveal.start();
            circularReveal.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Once the overlay covers the screen, frame children 1 to 3 are hidden. This
                    // requires at least four children besides the overlay, which is appended after
                    // them.
                    for (int x = 1; x < 4; x++) {
                        View v = mFrameParent.getChildAt(x);
                        v.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        else {
            // Before API 21 there is no circular reveal, so the overlay fades in over 300 ms
            // instead and the same children are hidden when the fade ends.
            doneView.setVisibility(View.VISIBLE);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(doneView, "alpha", 0, 1).setDuration(300);
            alpha.start();
            alpha.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    for (int x = 1; x < 4; x++) {
                        View v = mFrameParent.getChildAt(x);
                        v.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    @SuppressLint("NewApi")
    public void hideAndFinish(final Activity activity) {
        for (int x = 1; x < 4; x++) {
            View v = mFrameParent.getChildAt(x);
            v.setVisibility(View.INVISIBLE);
        }
        final View myView = mFrameParent.getChildAt(mFrameParent.getChildCount() - 1);
        if (Build.VERSION.SDK_INT >= 21) {
            // get the center for the clipping circle
            int cx = (myView.getLeft() + myView.getRight()) / 2;
            int cy = (myView.getTop() + myView.getBottom()) / 2;

            // get the initial radius for the clipping circle
            int initialRadius = myView.getWidth();

            // create the animation (the final radius is zero)
            Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, initialRadius, 0);

            // make the view invisible when the animation is done
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!StaticResources.bitmap.isRecycled()) {
                                StaticResources.bitmap.recycle();
                            }
                            System.gc();
                            activity.finish();
                            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                        }
                    }, 300);
                }
            });

            // start the animation
            anim.start();
        } else {
            // Before API 21, a 200 ms fade of the main progress bar acts as the timer; the overlay
            // is hidden only when that fade ends.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(mProgressBar, "alpha", 1, 0).setDuration(200);
            alpha.start();
            alpha.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    myView.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!StaticResources.bitmap.isRecycled()) {
                                StaticResources.bitmap.recycle();
                            }
                            System.gc();
                            activity.finish();
                            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                        }
                    }, 300);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * Copies the shared bitmap into mOriginal and crops it to the visible background area, using
     * the size measured by the pre-draw listener.
     */
    class GetSelectedImage extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoadingAnimation();
        }

        @Override
        protected Void doInBackground(Void... params) {
            mOriginal = Bitmap.createBitmap(StaticResources.bitmap);
            // ImageDimensions works out the crop for the measured view size. getCroppedWidth and
            // getCroppedHeight are passed as the x and y offsets of the crop, and the view width
            // and height as its size.
            dimens = new ImageDimensions(mBackgroundWidth, mBackgroundHeight, mOriginal);
            // crop the original to the area visible in the background view
            mEditable = Bitmap.createBitmap(mOriginal, dimens.getCroppedWidth(), dimens.getCroppedHeight(),
                    dimens.getViewWidth(), dimens.getViewHeight());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If the crop was not produced, no preview is shown, the FAB is not grown and the done
            // view is never inflated.
            if (mBackground != null && mEditable != null) {
                mStackBlurManager = new StackBlurManager(mEditable);
                Log.i(TAG, "Bitmap dimensions \nWidth " + mEditable.getWidth() + " Height " + mEditable.getHeight());
                setupBackground(mEditable);
                // The done view is inflated only now, which is why mDoneView is non-null exactly
                // after the image has loaded.
                new InflateDoneView().execute();
                stopLoadingAnimation();
                animateScaleFab(true);
            }
        }
    }

    /**
     * Inflates the done overlay on a worker thread without attaching it to the screen.
     * addDoneScreen attaches it later, and the save tasks use its spinner, image and animation
     * fields.
     */
    class InflateDoneView extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            mDoneView = (RelativeLayout) inflater.inflate(R.layout.done_layout, null);
            mDoneProgressBar = (CircularProgressBar) mDoneView.findViewById(R.id.progressbarDone);
            mImageAnim = (ImageView) mDoneView.findViewById(R.id.view_done_anim);
            animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_done);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The overlay colour comes from the vibrant swatch of the preview crop, falling back
            // to primary_dark. It is set only when the asynchronous palette callback fires.
            Palette.generateAsync(mEditable, new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    paletteExtractedColor = palette.getVibrantColor(getResources().getColor(R.color.primary_dark));
                }
            });
        }
    }

}
