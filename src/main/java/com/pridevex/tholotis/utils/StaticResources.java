/*
 * Holds one process-wide bitmap, replaced by each createBitmap call.
 */
package com.pridevex.tholotis.utils;

import android.graphics.Bitmap;

public class StaticResources {

    public static Bitmap bitmap;
    public static void createBitmap(Bitmap sourceBitmap)
    {
        bitmap = Bitmap.createBitmap(sourceBitmap);

    }

}
