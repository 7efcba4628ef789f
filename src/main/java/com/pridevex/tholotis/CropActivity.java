/*
 * Lets the user crop a picked or shared image to the device's wallpaper aspect ratio and passes
 * the result on to CustomizeImageActivity. onCreate reads the cached premium flag, starts an
 * in-app billing setup that refreshes it when the network is up, locks the crop frame to the
 * wallpaper ratio, then runs GetSelectedImage to decode the image off the main thread. The image
 * comes from a PATH file path, a Google-hosted content Uri read as a stream, or another content
 * Uri resolved to a file path. Done and skip store a bitmap in StaticResources, clear the
 * TholotisTemp folder and open the customize screen; back also clears the folder, while the
 * navigation icon only finishes.
 */
package com.pridevex.tholotis;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.pridevex.tholotis.billing.IabHelper;
import com.pridevex.tholotis.billing.IabResult;
import com.pridevex.tholotis.billing.Inventory;
import com.pridevex.tholotis.fragments.PickSourceFragment;
import com.pridevex.tholotis.utils.BackDropUtils;
import com.pridevex.tholotis.utils.CircularProgressBar;
import com.pridevex.tholotis.utils.StaticResources;
import com.pridevex.tholotis.utils.Util;
import com.pridevex.tholotis.utils.WallpaperDimensions;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CropActivity extends ActionBarActivity {

    //boolean of whether its from google following sharing
    public static boolean fromGoogle = false;
    /**
     * Intent extra key whose value is a gallery file path; when the value is GOOGLE instead,
     * onCreate moves the Uri held under the GOOGLE extra into the intent data.
     */
    public static final String PATH = "Path from user";
    public static final String GOOGLE = "Image from Google";

    /**
     * Static, so it refers to the view of the most recently created instance and is reachable from
     * the task and the listeners alike.
     */
    static CropImageView mCropView;
    View mDoneButton;
    CircularProgressBar mProgressBar;
    /**
     * Set by getWallpaperDimensions before GetSelectedImage starts, because doInBackground hands
     * it to BackDropUtils and the done button compares the crop against it.
     */
    static WallpaperDimensions mDimens;
    //boolean showing whether its showing backview or not
    private boolean mShowingBack = false;

    /**
     * Written by doInBackground and read on the main thread by onPostExecute and by the done and
     * skip handlers.
     */
    static Bitmap mReceivedImage;

    //iab variables
    IabHelper mHelper;
    /**
     * Set only in doInBackground and read in onPostExecute to choose which error toast to show
     * before finishing.
     */
    public boolean noConnection = false;
    public boolean noImage = false;
    public static final String SKU_PREMIUM = "tholotis_premium_upgrade";
    /**
     * Seeded from the "isBlurred" preference in onCreate and overwritten only when the inventory
     * query succeeds.
     */
    public static boolean mIsPremium;

    @SuppressLint("DefaultLocale")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // The cached value is used first so premium state is known offline; the billing query
        // below can only refresh it when a network is available.
        mIsPremium = getSharedPreferences().getBoolean("isBlurred", false);
        if (Util.isNetworkAvailable(this)) {
            mHelper = new IabHelper(this, base64EncodedPublicKey);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        List<String> additionalSkuList = new ArrayList<String>();
                        additionalSkuList.add(SKU_PREMIUM);
                        // Passing true with the extra SKU list asks for SKU_PREMIUM's details as
                        // well; the result arrives in mQueryFinishedListener.
                        mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
                    }
                }
            });
        }
/**
 * Initiating variables
 */
        instantiateViews();
        // Collapses the done button and progress bar to scale 0 straight away; they grow back only
        // once onPostExecute runs.
        animateScaleFab(false);
        // Must run before the task starts, since doInBackground reads mDimens.
        getWallpaperDimensions();
/**
 * Loading selected image
 */
        // A Google Photos pick carries its Uri in the GOOGLE extra: it is loaded as a shared image.
        if (GOOGLE.equals(getIntent().getStringExtra(PATH)))
            getIntent().setData(getIntent().getParcelableExtra(GOOGLE)).removeExtra(PATH);
        new GetSelectedImage().execute();

    }

    /**
     * Deletes each file directly inside TholotisTemp on external storage, leaving the folder
     * itself in place; nothing happens when the folder does not exist.
     */
    public void deleteFolder() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/TholotisTemp");
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                new File(dir, children[i]).delete();
            }
        }
    }

    public void instantiateViews() {
        initToolbar();
        mCropView = (CropImageView) findViewById(R.id.civ_crop);
        mProgressBar = (CircularProgressBar) findViewById(R.id.progressbar);
        mDoneButton = findViewById(R.id.fab_done);
        mCropView.setGuidelines(2);

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("done", "click");
                deleteFolder();
                Bitmap crop = mCropView.getCroppedImage();
                // When the crop and the source both already equal the wallpaper size, for example
                // a 1080x1920 image cropped to 1080x1920 for a 1080x1920 target, the source is
                // passed on unchanged and the crop copy is recycled; otherwise a cropped bitmap is
                // passed.
                if (crop.getHeight() == mDimens.getHeight() &&
                        mReceivedImage.getHeight() == mDimens.getHeight() &&
                        crop.getWidth() == mDimens.getWidth() &&
                        mReceivedImage.getWidth() == mDimens.getWidth()) {
                    StaticResources.createBitmap(mReceivedImage);
                    crop.recycle();
                } else {
                    StaticResources.createBitmap(mCropView.getCroppedImage());
                }
                Intent i = new Intent(CropActivity.this, CustomizeImageActivity.class);
                startActivity(i);
                try {
                    System.gc();
                } catch (Exception e) {

                }
                // Finishing here keeps this screen off the back stack, so back from the customize
                // screen does not return to the crop.
                finish();
            }
        });
    }

    /**
     * Initiate toolbar here and its event handling
     */

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The menu is inflated on the toolbar itself, so its clicks arrive through the listener
        // below.
        toolbar.inflateMenu(R.menu.crop);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_rotate_left:
                        //rotate the image left
                        mCropView.rotateImage(-90);
                        return true;
                    case R.id.menu_skip_cropping:
                        Log.i("skip", "click");
                        deleteFolder();
                        // Skips the crop frame and passes the whole decoded image on, uncropped,
                        // in the same way the done button does.
                        StaticResources.createBitmap(mReceivedImage);
                        Intent i = new Intent(CropActivity.this, CustomizeImageActivity.class);
                        startActivity(i);
                        try {
                            System.gc();
                        } catch (Exception e) {

                        }
                        finish();
                        return true;
                    case R.id.menu_rotate_right:
                        mCropView.rotateImage(90);
                        return true;
                }
                // Returning false leaves any other item unhandled by this listener.
                return false;
            }
        });
        // Unlike back, the navigation icon finishes without clearing the temp folder.
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    System.gc();
                } catch (Exception e) {

                }
                finish();
            }

        });
    }

    /**
     * Reads the launcher's desired minimum wallpaper size and fixes the crop frame to the ratio
     * WallpaperDimensions reports for it, so every crop has the wallpaper's shape.
     */
    @SuppressLint("NewApi")
    public void getWallpaperDimensions() {
        WallpaperManager wm = WallpaperManager.getInstance(getApplicationContext());
        mDimens = new WallpaperDimensions(wm.getDesiredMinimumWidth(),
                wm.getDesiredMinimumHeight());
        mCropView.setAspectRatio(mDimens.getNumerator(), mDimens.getDenominator());
        mCropView.setFixedAspectRatio(true);

    }

    public void finishAndRecycle() {
        try {
            System.gc();
        } catch (Exception e) {

        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The temp folder is cleared after the superclass has handled back.
        deleteFolder();
        finishAndRecycle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mHelper exists only if the network was available in onCreate, hence the null check;
        // clearing the field afterward keeps a late callback from reusing a disposed helper.
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }

    private SharedPreferences getSharedPreferences() {
        // Both the premium flag read in onCreate and the one written by the billing listener live
        // in this private "PREFERENCE" file.
        return getSharedPreferences("PREFERENCE",
                MODE_PRIVATE);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // On success the premium flag follows whether SKU_PREMIUM is owned and is committed under
        // "isBlurred" for the next onCreate; on failure the cached value is kept.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {


            if (!result.isFailure()) {
                mIsPremium = inventory.hasPurchase(SKU_PREMIUM);
                getSharedPreferences().edit().putBoolean("isBlurred", mIsPremium).commit();
            }
        }
    };

    public void startLoadingAnimation() {
        // Fades the progress bar in over 200 ms; stopLoadingAnimation below is its exact reverse.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mProgressBar, "alpha", 0f, 1f);
        animator.setDuration(200);
        animator.start();
    }

    public void stopLoadingAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mProgressBar, "alpha", 1f, 0f);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * True grows the done button and progress bar together from scale 0 to 1 over 500 ms after a
     * 500 ms delay, easing out; false snaps all four scales to 0 with zero-length animators.
     */
    public void animateScaleFab(boolean animateTo) {
        if (animateTo) {
            ObjectAnimator animatorX_FAB = ObjectAnimator.ofFloat(mDoneButton, View.SCALE_X, 0f, 1f);
            animatorX_FAB.setInterpolator(new DecelerateInterpolator(2));
            animatorX_FAB.setDuration(500);

            ObjectAnimator animatorY_FAB = ObjectAnimator.ofFloat(mDoneButton, View.SCALE_Y, 0f, 1f);
            animatorY_FAB.setInterpolator(new DecelerateInterpolator(2));
            animatorY_FAB.setDuration(500);

            ObjectAnimator animatorX_Progress = ObjectAnimator.ofFloat(mProgressBar, View.SCALE_X, 0f, 1f);
            animatorX_Progress.setInterpolator(new DecelerateInterpolator(2));
            animatorX_Progress.setDuration(500);

            ObjectAnimator animatorY_Progress = ObjectAnimator.ofFloat(mProgressBar, View.SCALE_Y, 0f, 1f);
            animatorY_Progress.setInterpolator(new DecelerateInterpolator(2));
            animatorY_Progress.setDuration(500);

            AnimatorSet animator = new AnimatorSet();
            animator.playTogether(animatorX_FAB, animatorY_FAB, animatorX_Progress, animatorY_Progress);
            animator.setStartDelay(500);
            animator.start();
        } else {
            ObjectAnimator animatorX_FAB = ObjectAnimator.ofFloat(mDoneButton, View.SCALE_X, 0f);
            animatorX_FAB.setDuration(0);

            ObjectAnimator animatorY_FAB = ObjectAnimator.ofFloat(mDoneButton, View.SCALE_Y, 0f);
            animatorY_FAB.setDuration(0);

            ObjectAnimator animatorX_Progress = ObjectAnimator.ofFloat(mProgressBar, View.SCALE_X, 0f);
            animatorX_Progress.setDuration(0);

            ObjectAnimator animatorY_Progress = ObjectAnimator.ofFloat(mProgressBar, View.SCALE_Y, 0f);
            animatorY_Progress.setDuration(0);

            AnimatorSet animator = new AnimatorSet();
            animator.playTogether(animatorX_FAB, animatorY_FAB, animatorX_Progress, animatorY_Progress);
            animator.start();
        }
    }


    /**
     * Decodes the chosen image into mReceivedImage off the main thread and reports failure through
     * noConnection and noImage, which onPostExecute reads back on the main thread.
     */
    class GetSelectedImage extends AsyncTask<Void, Void, Void> {
        public GetSelectedImage() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //display loading animation
            startLoadingAnimation();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With no PATH extra the code below dereferences getData, so the intent must then
            // carry a data Uri.
            if (getIntent().hasExtra(PATH)) {//acquiring wallpaper from gallery
                Log.i("Crop", "Image from gallery");

                mReceivedImage = BackDropUtils.getBackDrop(mDimens, getIntent().getStringExtra(PATH), null, true);
            } else {
                //from another applications(share_image)
                if (PickSourceFragment.fromGoogle(getIntent().getData().toString())) {
                    Log.i("Crop", "Shared from Google");
                    fromGoogle = true;
                    // Without a connection nothing is decoded, and only noConnection is set.
                    if (Util.isNetworkAvailable(CropActivity.this)) {
                        InputStream stream = null;
                        try {
                            ContentResolver res = CropActivity.this.getContentResolver();
                            Uri uri = Uri.parse(getIntent().getData()
                                    .toString());
                            stream = res.openInputStream(uri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            noImage = true;
                        }
                        Log.i("stream", getIntent().getData().toString());
                        mReceivedImage = BackDropUtils.getBackDrop(mDimens, null, stream, false);
                    } else {
                        noConnection = true;
                    }

                } else {
                    Log.i("Crop", "Shared from Gallery");
                    try {
                        // Other content Uris are first resolved to a file path; any exception
                        // there or in decoding marks noImage.
                        mReceivedImage = BackDropUtils.getBackDrop(mDimens, Util.getRealPathFromURI(getIntent().getData(), CropActivity.this), null, true);
                    } catch (Exception e) {
                        noImage = true;
                    }
                }
            }
            try{System.gc();} catch (Exception e){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void resultCode) {
            super.onPostExecute(resultCode);
            // A missing connection is checked before a missing image. Either one finishes the
            // activity, as does an image that could not be decoded; only then is the bitmap shown.
            if (noConnection) {
                Toast.makeText(CropActivity.this, "No Internet connection available.", Toast.LENGTH_SHORT).show();
                finish();
            } else if (noImage || mReceivedImage == null) {
                Toast.makeText(CropActivity.this, "Cannot retreive image", Toast.LENGTH_SHORT).show();
                finish();

            } else {
                mCropView.setImageBitmap(mReceivedImage);
            }
            // Runs on every branch, including after finish, so the progress bar always fades out
            // and the done button always grows back.
            stopLoadingAnimation();
            animateScaleFab(true);
        }
    }
}
