/*
 * Tests the sizing helpers on their own: the ratio label chosen for a wallpaper size, how an image
 * is centred and clamped in a view, the decode sample size, and how a backdrop is scaled to the
 * wallpaper height from either a file path or a stream. Each expected value comes from plain
 * arithmetic on the given sizes.
 */
package com.pridevex.tholotis;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pridevex.tholotis.utils.BackDropUtils;
import com.pridevex.tholotis.utils.ImageDimensions;
import com.pridevex.tholotis.utils.WallpaperDimensions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;

/** The sizing rules that cropping and customizing rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    /**
     * Formats the numerator and denominator that WallpaperDimensions chose for the size.
     */
    private static String ratio(int width, int height) {
        WallpaperDimensions dimensions = new WallpaperDimensions(width, height);
        return dimensions.getNumerator() + ":" + dimensions.getDenominator();
    }

    @Test
    public void wallpaperRatioIsOneOfFourLabels() {
        // Sizes off any of the four labels still map to one: 2000x1000 gives 6:5 and a square
        // gives 3:5.
        assertEquals("9:16", ratio(1080, 1920));
        assertEquals("3:5", ratio(600, 1000));
        assertEquals("9:8", ratio(2160, 1920));
        assertEquals("6:5", ratio(1200, 1000));
        assertEquals("6:5", ratio(2000, 1000));
        assertEquals("3:5", ratio(1000, 1000));
    }

    @Test
    public void imageIsCentredInTheViewAndClampedToIt() {
        // A 1200x2000 image in a 1080x1920 view is cut evenly on each side: (1200 - 1080) / 2 = 60
        // and (2000 - 1920) / 2 = 40, while the view size stays 1080x1920.
        ImageDimensions larger = new ImageDimensions(1080, 1920, Bitmap.createBitmap(1200, 2000, Bitmap.Config.ARGB_8888));
        assertEquals(60, larger.getCroppedWidth());
        assertEquals(40, larger.getCroppedHeight());
        assertEquals(1080, larger.getViewWidth());
        assertEquals(1920, larger.getViewHeight());

        // An image smaller than the view has no crop offsets and shrinks the view size to its own
        // 800x1000.
        ImageDimensions smaller = new ImageDimensions(1080, 1920, Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888));
        assertEquals(0, smaller.getCroppedWidth());
        assertEquals(0, smaller.getCroppedHeight());
        assertEquals(800, smaller.getViewWidth());
        assertEquals(1000, smaller.getViewHeight());
    }

    @Test
    public void sampleSizeKeepsTheImageAtLeastTheRequestedSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 6000;
        // Halving 4000x6000 gives 2000x3000, still at least 1080x1920; a factor of 4 would give
        // 1000x1500, below it.
        assertEquals(2, BackDropUtils.calculateInSampleSize(options, 1080, 1920));
        options.outWidth = 1000;
        options.outHeight = 1000;
        // An image already smaller than the request is decoded at full size.
        assertEquals(1, BackDropUtils.calculateInSampleSize(options, 1080, 1920));
    }

    @Test
    public void backDropIsScaledDownToTheWallpaperHeightOnly() throws Exception {
        WallpaperDimensions wallpaper = new WallpaperDimensions(360, 640);
        // Only the path is needed here; the file is written on the next line.
        String tall = Host.file("tall.png").getPath();
        Host.image("tall.png", 800, 1200, 0xFF112233);
        Host.image("short.png", 300, 400, 0xFF112233);

        Bitmap fromFile = BackDropUtils.getBackDrop(wallpaper, tall, null, true);
        assertEquals(640, fromFile.getHeight());
        // Scaling 800x1200 to a height of 640 gives a width of 800 * 640 / 1200 = 426.67, cut to
        // 426.
        assertEquals(426, fromFile.getWidth());
        // A stream with the flag false must produce the same 640 height as the file path.
        Bitmap fromStream = BackDropUtils.getBackDrop(wallpaper, null, new FileInputStream(tall), false);
        assertEquals(640, fromStream.getHeight());
        Bitmap small = BackDropUtils.getBackDrop(wallpaper, Host.file("short.png").getPath(), null, true);
        // A 300x400 image is below the wallpaper height and keeps its size rather than being
        // scaled up.
        assertEquals(400, small.getHeight());
        assertEquals(300, small.getWidth());
    }
}
