/*
 * Tests for the path from choosing an image to the crop screen and on to customizing: an image
 * comes from the gallery button on the main screen, from another app's "use as" intent, or
 * straight from a content Uri. The desired wallpaper size of 360x640 supplied by
 * HostWallpaperManager sets the ratio the crop keeps. The crop result is read from
 * StaticResources.bitmap and the decoded input from the static CropActivity.mReceivedImage, so
 * both are checked right after the step that sets them. Refused or unreadable images must raise a
 * toast and finish the crop screen.
 */
package com.pridevex.tholotis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;

import com.pridevex.tholotis.utils.StaticResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * HostWallpaperManager supplies the 360x640 desired size; Robolectric's own shadow reports 0 for
 * both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWallpaperManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickAndCropTest {

    @Before
    public void setUp() {
        Host.registerMediaStore();
        // A static field can keep a previous test's image, which would let a failed load still
        // pass the width checks.
        CropActivity.mReceivedImage = null;
    }

    /** Picks the Uri in the gallery from the main screen; returns what MainFragment started. */
    private Intent pickFromGallery(Uri picked) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The first click enables the wallpaper and gallery options, which start disabled, so the
        // gallery click takes effect.
        main.findViewById(R.id.btn_pick_image_source).performClick();
        main.findViewById(R.id.gallery).performClick();
        ShadowActivity shadow = shadowOf(main);
        // ShadowActivity records started intents in order; the gallery click must have started a
        // pick request.
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeding the picked Uri back as an OK result makes the main screen handle it like a real
        // gallery return.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The intent started in reply to the result, or null when the pick was refused, as the
        // invalid-image test expects.
        return shadow.getNextStartedActivity();
    }

    static CropActivity crop(Intent intent) throws InterruptedException {
        // setup runs the whole lifecycle from the given intent before waiting on the done button.
        final CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // The done button grows in once the image is shown (or the load failed).
        Host.waitFor(() -> crop.findViewById(R.id.fab_done).getScaleX() == 1f);
        return crop;
    }

    /** Taps a toolbar menu item of the crop or customize screen. */
    static void choose(Activity screen, int menuItem) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(menuItem, 0);
    }

    @Test
    public void galleryImageIsCroppedToTheWallpaperRatioOrSkippedWhole() throws Exception {
        // A 720x640 image is wider than the 360:640 wallpaper ratio: keeping the full height of
        // 640 leaves a width of 640 * 360 / 640 = 360, allowing 2 pixels of rounding.
        Uri picked = Host.image("wide.png", 720, 640, 0xFF3366CC);

        CropActivity crop = crop(pickFromGallery(picked));
        crop.findViewById(R.id.fab_done).performClick();
        assertEquals(640, StaticResources.bitmap.getHeight());
        assertEquals(360, StaticResources.bitmap.getWidth(), 2);
        assertEquals(CustomizeImageActivity.class.getName(),
                shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        // After handing the bitmap on, the crop screen finishes itself.
        assertTrue(crop.isFinishing());

        crop = crop(pickFromGallery(picked));
        choose(crop, R.id.menu_rotate_right);
        // Idling lets the rotation finish before done is pressed; the image is then 640 wide and
        // 720 tall.
        shadowOf(getMainLooper()).idle();
        crop.findViewById(R.id.fab_done).performClick();
        assertEquals("turned: the crop spans the image's new height", 720, StaticResources.bitmap.getHeight());

        crop = crop(pickFromGallery(picked));
        // Skipping keeps the whole 720x640 image and also finishes the crop screen.
        choose(crop, R.id.menu_skip_cropping);
        assertEquals(720, StaticResources.bitmap.getWidth());
        assertEquals(640, StaticResources.bitmap.getHeight());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void googlePhotosPickIsReadFromItsStream() throws Exception {
        Uri picked = Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1/photo");
        Host.image("google.png", 200, 300, 0xFF00AA00);
        // The shadow content resolver answers openInputStream for this Uri with the file's bytes,
        // so the width and pixel checks prove the image was decoded from that stream.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new FileInputStream(Host.file("google.png")));

        crop(pickFromGallery(picked));
        assertEquals(200, CropActivity.mReceivedImage.getWidth());
        assertEquals(0xFF00AA00, CropActivity.mReceivedImage.getPixel(10, 10));
    }

    @Test
    public void anotherAppsImageOpensTheCropScreen() throws Exception {
        Intent useAs = new Intent(Intent.ACTION_ATTACH_DATA)
                .setDataAndType(Host.image("shared.png", 300, 400, 0xFFFF0000), "image/*");
        // The manifest must resolve an image ATTACH_DATA intent to the crop screen first.
        assertEquals(CropActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(useAs, 0).get(0).activityInfo.name);

        CropActivity crop = crop(useAs);
        assertEquals(300, CropActivity.mReceivedImage.getWidth());
        // Back on the crop screen finishes it.
        crop.onBackPressed();
        assertTrue(crop.isFinishing());
    }

    @Test
    public void invalidUnreadableAndOfflineImagesAreRefused() throws Exception {
        // An animated GIF is refused on return from the gallery: nothing is started and only a
        // toast is shown.
        assertNull(pickFromGallery(Host.image("anim.gif", 10, 10, 0)));
        assertEquals("Image file not valid", ShadowToast.getTextOfLatestToast());

        CropActivity crop = crop(new Intent().setData(Uri.parse("content://media/external/images/media/missing")));
        // A media Uri with no entry still opens the crop screen, which toasts and finishes.
        assertEquals("Cannot retreive image", ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());

        // Not an image, then a Google Photos image that cannot be opened, then an empty one.
        FileOutputStream notImage = new FileOutputStream(Host.file("text.png"));
        // Bytes that no decoder accepts, stored under a .png name.
        notImage.write("not an image".getBytes());
        notImage.close();
        assertTrue(crop(pickFromGallery(Uri.parse("content://media/external/images/media/text.png"))).isFinishing());
        // Registering Host as the provider for this authority makes the Uri resolve while opening
        // it fails.
        Robolectric.setupContentProvider(Host.class, "com.google.android.apps.photos.contentprovider");
        assertTrue(crop(new Intent().setData(Uri.parse("content://com.google.android.apps.photos.contentprovider/0/3"))).isFinishing());
        Uri empty = Uri.parse("content://com.google.android.apps.photos.contentprovider/0/4");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(empty, new ByteArrayInputStream(new byte[0]));
        assertTrue(crop(new Intent().setData(empty)).isFinishing());
        // Five toasts so far: the GIF, the missing entry, the text file, the unopenable Uri and
        // the empty stream.
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals("Cannot retreive image", ShadowToast.getTextOfLatestToast());

        Context app = RuntimeEnvironment.getApplication();
        // A null active network reads as offline, which is refused for this provider's images
        // before any load.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        crop = crop(new Intent().setData(Uri.parse("content://com.google.android.apps.photos.contentprovider/0/2")));
        assertEquals("No Internet connection available.", ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
    }
}
