/*
 * Robolectric tests of the customize screen, run with native graphics and with the wallpaper
 * manager and circular reveal replaced by the host shadows. Each test hands in an image through
 * StaticResources, opens CustomizeImageActivity or CustomizeWallpaperActivity, and waits with
 * Host.waitFor until the background shows a recomputed preview. The image is halfWhite, so blur,
 * dimming and saved sizes can be read off single pixels. Some tests hold the app's AsyncTask work
 * in a list so taps arrive before the image has loaded, then release it.
 */
package com.pridevex.tholotis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.pridevex.tholotis.utils.StaticResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics makes Bitmap and Canvas compute real pixels, which the pixel checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostWallpaperManager.class, HostRevealAnimator.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomizeTest {

    /** Left half white, right half black: blur shows at the edge, dimming on the white side. */
    static Bitmap halfWhite(int width, int height) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The image starts all black, then the loop paints columns 0 to width / 2 - 1 white:
        // columns 0 to 199 for width 400.
        image.eraseColor(Color.BLACK);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                image.setPixel(x, y, Color.WHITE);
            }
        }
        return image;
    }

    /** Opens the customize screen on the image, as CropActivity hands it on. */
    static CustomizeImageActivity customize(Bitmap image) throws InterruptedException {
        StaticResources.createBitmap(image);
        // setup() takes the activity through create, start and resume; open then waits for its
        // background work.
        return open(Robolectric.buildActivity(CustomizeImageActivity.class).setup().get());
    }

    /** Waits until the screen is ready and its preview has been recomputed. */
    static CustomizeImageActivity open(CustomizeImageActivity activity) throws InterruptedException {
        // Requiring a bitmap other than mEditable keeps the wait going while the background still
        // shows mEditable itself.
        Host.waitFor(() -> activity.mDoneView != null && preview(activity) != null
                && preview(activity) != activity.mEditable);
        return activity;
    }

    /** The preview of halfWhite(400, 600): the white side dimmed, the middle blurred grey. */
    static void assertBlurredAndDimmed(Bitmap preview, int dim) {
        int y = preview.getHeight() / 2;
        // Column 2 lies deep in the white half, so only dimming changes it: red 255 - dim within
        // 2, about 138 for dim 117.
        assertEquals(255 - dim, Color.red(preview.getPixel(2, y)), 2);
        // The rightmost columns are black, which dimming leaves black, so red must be exactly 0.
        assertEquals(0, Color.red(preview.getPixel(preview.getWidth() - 2, y)));
        // Column 200 is the first black one; a blur mixes in white there, so red lands between 40
        // and 100, ruling out both an unblurred 0 and a dimmed white of 138.
        int atEdge = Color.red(preview.getPixel(preview.getWidth() / 2, y));
        assertTrue("edge not blurred: " + atEdge, atEdge > 40 && atEdge < 100);
    }

    /** The bitmap the background shows, once the cross-fade has settled on it. */
    static Bitmap preview(CustomizeImageActivity activity) {
        Drawable shown = activity.mBackground.getDrawable();
        // Any drawable that is not a BitmapDrawable gives null, which keeps waitFor polling.
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }

    private final List<Runnable> held = new ArrayList<>();

    /** Keeps the app's background work from starting, so that taps land before it runs. */
    private void holdBackgroundWork() {
        // Each task the app hands to AsyncTask is added to held instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the held work, and from then on runs background work as soon as it is started. */
    private void runHeldBackgroundWork() {
        // The executor is switched before the held tasks run, so any work they start runs at once
        // as well.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        held.forEach(Runnable::run);
        held.clear();
    }

    static File[] savedPictures() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Tholotis").listFiles();
        // listFiles gives null while the folder does not exist, which counts as no pictures.
        return files == null ? new File[0] : files;
    }

    @Test
    public void previewIsBlurredAndDimmedAndFollowsTheBars() throws Exception {
        CustomizeImageActivity activity = customize(halfWhite(400, 600));
        Bitmap preview = preview(activity);
        // A fresh screen is expected to dim by 117.
        assertBlurredAndDimmed(preview, 117);

        SeekBar dim = (SeekBar) activity.findViewById(R.id.dim_amount);
        dim.setProgress(200);
        // The listener is called directly with fromUser true, as a drag by the user would report
        // it.
        shadowOf(dim).getOnSeekBarChangeListener().onProgressChanged(dim, 200, true);
        // Waits for a bitmap other than the old preview: the one recomputed for dim 200.
        Host.waitFor(() -> preview(activity) != null && preview(activity) != preview);
        assertEquals(255 - 200, Color.red(preview(activity).getPixel(2, 100)), 2);
        // The new level is also stored in the default shared preferences under dim_amount.
        assertEquals(200, PreferenceManager.getDefaultSharedPreferences(activity).getInt("dim_amount", 0));
    }

    @Test
    public void imageLoadsWhenTheWorkerRunsAtOnce() throws Exception {
        // With Runnable::run every AsyncTask runs at once on the thread that starts it, so loading
        // completes inside setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertBlurredAndDimmed(preview(customize(halfWhite(400, 600))), 117);
    }

    @Test
    public void saveWritesTheFullSizePictureAndCloses() throws Exception {
        holdBackgroundWork();
        StaticResources.createBitmap(halfWhite(400, 600));
        CustomizeImageActivity activity = Robolectric.buildActivity(CustomizeImageActivity.class).setup().get();
        // Save and share are chosen while loading is still held; the checks after open show both
        // taps were ignored.
        PickAndCropTest.choose(activity, R.id.menu_save);
        PickAndCropTest.choose(activity, R.id.menu_share);
        runHeldBackgroundWork();
        open(activity);
        assertFalse("taps before the image loads are ignored", activity.isFinishing());
        assertEquals(0, savedPictures().length);
        assertNull(shadowOf(activity).getNextStartedActivity());
        PickAndCropTest.choose(activity, R.id.menu_save);
        // Once the image has loaded, save writes the picture and finishes the screen.
        Host.waitFor(activity::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(savedPictures()[0].getPath());
        // 400 x 600 shows the saved file has the source image's full size.
        assertEquals(400, saved.getWidth());
        assertEquals(600, saved.getHeight());
    }

    @Test
    public void shareOffersTheWrittenFile() throws Exception {
        CustomizeImageActivity activity = customize(halfWhite(400, 600));
        PickAndCropTest.choose(activity, R.id.menu_share);
        // Share writes the file in the background, so the chooser intent only shows up later.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The file Uri is the EXTRA_STREAM of the intent wrapped inside the chooser.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(savedPictures()[0]), shared);
        assertNotNull(BitmapFactory.decodeFile(shared.getPath()));

        // After a share, the done button still works and finishes the screen.
        activity.findViewById(R.id.fab_done).performClick();
        Host.waitFor(activity::isFinishing);
    }

    @Test
    public void fabSetsTheWallpaperAndSavesACopyOnlyWhenChecked() throws Exception {
        WallpaperManager wallpapers = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        CustomizeImageActivity activity = customize(halfWhite(400, 600));
        ((CheckBox) activity.findViewById(R.id.checkbox_save)).setChecked(false);
        // With the box unchecked, the tap sets the wallpaper and writes no copy; the second half
        // checks that the unchecked choice carries over to the next screen.
        activity.findViewById(R.id.fab_done).performClick();
        Host.waitFor(activity::isFinishing);
        // The shadow keeps the bitmap set for the system wallpaper; its width and the red of
        // column 2 show full size and dim 117.
        Bitmap wallpaper = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(400, wallpaper.getWidth());
        assertEquals(255 - 117, Color.red(wallpaper.getPixel(2, 300)), 2);
        assertEquals(0, savedPictures().length);

        activity = customize(halfWhite(400, 600));
        CheckBox saveCopy = (CheckBox) activity.findViewById(R.id.checkbox_save);
        assertFalse("the unchecked box is remembered", saveCopy.isChecked());
        saveCopy.setChecked(true);
        // Two taps arrive while the work is held; the single picture counted below shows the
        // second tap adds no second save.
        holdBackgroundWork();
        activity.findViewById(R.id.fab_done).performClick();
        activity.findViewById(R.id.fab_done).performClick();
        runHeldBackgroundWork();
        Host.waitFor(activity::isFinishing);
        assertEquals(1, savedPictures().length);
    }

    @Test
    public void wallpaperOptionCustomizesTheCurrentWallpaper() throws Exception {
        // The wallpaper is set before MainActivity opens, so CustomizeWallpaperActivity reads it
        // as its source.
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(halfWhite(400, 600));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_pick_image_source).performClick();
        main.findViewById(R.id.wallpaper).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomizeWallpaperActivity.class.getName(), started.getComponent().getClassName());

        // Clearing StaticResources.bitmap shows that the wallpaper screen fills it itself instead
        // of reusing an earlier image.
        StaticResources.bitmap = null;
        CustomizeImageActivity activity = open(Robolectric.buildActivity(CustomizeWallpaperActivity.class, started)
                .setup().get());
        assertBlurredAndDimmed(preview(activity), 117);
    }
}
