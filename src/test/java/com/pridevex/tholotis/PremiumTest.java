/*
 * Tests that premium features follow the purchase state: a purchase is recorded by adding the SKU
 * to Inventory.TEST_PURCHASES, whose contents decide what the inventory reports as owned. Each
 * test crops a shared image, skips cropping and opens customizing, then checks the tint page, the
 * preview colour and the wallpaper set at the end. The outcome is cached under "isBlurred" in the
 * "PREFERENCE" file and in the static mIsPremium fields, which the offline test relies on; the set
 * and CropActivity.mIsPremium are cleared after each test so a purchase does not carry over.
 */
package com.pridevex.tholotis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.pridevex.tholotis.billing.Inventory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostWallpaperManager.class, HostRevealAnimator.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.registerMediaStore();
    }

    @After
    public void unpaid() {
        Inventory.TEST_PURCHASES.clear();
        CropActivity.mIsPremium = false;
    }

    // True when the last purchase check stored premium under "isBlurred".
    private boolean cachedPremium() {
        return app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("isBlurred", false);
    }

    /** Crops a white-and-black image shared by another app, skips cropping and opens customizing. */
    private CustomizeImageActivity cropAndCustomize() throws Exception {
        // The image is shared from another app and cropping is skipped, so the whole 400x600 image
        // reaches customizing.
        CropActivity crop = PickAndCropTest.crop(new Intent(Intent.ACTION_ATTACH_DATA)
                .setData(Host.image("half.png", CustomizeTest.halfWhite(400, 600))));
        PickAndCropTest.choose(crop, R.id.menu_skip_cropping);
        // The customize screen is built from the intent the crop screen recorded as started.
        return CustomizeTest.open(Robolectric.buildActivity(CustomizeImageActivity.class,
                shadowOf(crop).getNextStartedActivity()).setup().get());
    }

    @Test
    public void unpaidUserHasNoTintPageAndUntintedOutput() throws Exception {
        CustomizeImageActivity activity = cropAndCustomize();
        assertFalse(cachedPremium());
        // Unpaid users get a single page, with no tint page after it.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.customize_pager)).getAdapter().getCount());
        int pixel = CustomizeTest.preview(activity).getPixel(2, 2);
        // Equal red and blue at the top-left shows no colour tint was applied.
        assertEquals(Color.red(pixel), Color.blue(pixel));
    }

    @Test
    public void paidUserTintsWithTheChosenColour() throws Exception {
        // The SKU must be in the set before the screens query the inventory, whose answer is
        // posted to the main looper.
        Inventory.TEST_PURCHASES.add(CropActivity.SKU_PREMIUM);
        CustomizeImageActivity activity = cropAndCustomize();
        assertTrue(cachedPremium());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.customize_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Two seconds of idling let the page indicator appear.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.findViewById(R.id.pager_indicator).isShown());
        pager.beginFakeDrag();
        // Dragging left by 90% of the pager width moves 0.9 of the way to the tint page, so its
        // dot is expected at scale 0.9 within 0.05.
        pager.fakeDragBy(-0.9f * pager.getWidth());
        pager.endFakeDrag();
        assertEquals("the tint page's dot grows", 0.9f, activity.findViewById(R.id.circle2).getScaleX(), 0.05f);

        // Tint is switched on, then the first colour is set to pure blue in the picker dialog and
        // confirmed.
        activity.findViewById(R.id.checkbox_tint).performClick();
        activity.findViewById(R.id.iv_first_color).performClick();
        ShadowDialog.getLatestDialog().<ColorPicker>findViewById(R.id.picker).setColor(0xFF0000FF);
        ShadowDialog.getLatestDialog().findViewById(R.id.done_button).performClick();
        Bitmap untinted = CustomizeTest.preview(activity);
        // The wait compares bitmap identity, so it ends only once a newly rendered preview has
        // replaced the untinted one.
        Host.waitFor(() -> CustomizeTest.preview(activity) != null && CustomizeTest.preview(activity) != untinted);

        int top = CustomizeTest.preview(activity).getPixel(2, 2);
        // A white pixel tinted blue should keep a strong blue and almost no red or green; the hex
        // form is shown on failure.
        assertTrue(Integer.toHexString(top), Color.blue(top) > 100 && Color.red(top) < 20 && Color.green(top) < 20);
        // The chosen colour is stored as a hex string under "first_color" in the default
        // preferences.
        assertEquals("#0000FF", PreferenceManager.getDefaultSharedPreferences(app).getString("first_color", null));
        Bitmap swatch = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_first_color)).getDrawable()).getBitmap();
        assertEquals(0xFF0000FF, swatch.getPixel(swatch.getWidth() / 2, swatch.getHeight() / 2));

        activity.findViewById(R.id.fab_done).performClick();
        Host.waitFor(activity::isFinishing);
        // ShadowWallpaperManager keeps the last bitmap set, so the saved wallpaper can be compared
        // with the preview.
        int wallpaperTop = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(2, 2);
        // Up to 8 levels of difference per channel are allowed between the preview and the saved
        // wallpaper.
        assertEquals(Color.blue(top), Color.blue(wallpaperTop), 8);
        assertEquals(Color.red(top), Color.red(wallpaperTop), 8);
    }

    @Test
    public void offlineKeepsTheCachedState() throws Exception {
        // With no network the purchase is never checked, so the owned SKU does not make the user
        // premium.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Inventory.TEST_PURCHASES.add(CropActivity.SKU_PREMIUM);
        cropAndCustomize();
        assertFalse(CropActivity.mIsPremium);

        // commit writes synchronously, so the next screens read the cached true even with no
        // purchase and no network.
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("isBlurred", true).commit();
        Inventory.TEST_PURCHASES.clear();
        cropAndCustomize();
        assertTrue(CropActivity.mIsPremium);
        Robolectric.setupActivity(MainActivity.class);
        // MainActivity reads the same cached flag into its own static field.
        assertTrue(MainActivity.mIsPremium);
    }
}
