package com.pridevex.tholotis.blur.utils;

import android.graphics.Bitmap;

/**
 * Blurs one image at any radius; the image itself is never changed.
 */
public class StackBlurManager {

    private final Bitmap mImage;
    private final BlurProcess mBlurProcess = new BoxBlurProcess();

    public StackBlurManager(Bitmap image) {
        mImage = image;
    }

    /**
     * A new bitmap: the image blurred by the radius in pixels; radius 0 gives a copy.
     */
    public Bitmap process(int radius) {
        return mBlurProcess.blur(mImage, radius);
    }
}
