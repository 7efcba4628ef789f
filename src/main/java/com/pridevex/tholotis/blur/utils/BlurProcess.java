package com.pridevex.tholotis.blur.utils;

import android.graphics.Bitmap;

/**
 * The blur process interface
 */
interface BlurProcess {

	/**
	 * The blur process method
	 * @param bitmap The {@link android.graphics.Bitmap Bitmap} to be bluured
	 * @param radius The blur radius
	 * @return The blured {@link android.graphics.Bitmap Bitmap}
	 */
	Bitmap blur(Bitmap bitmap, float radius);

}
