package com.pridevex.tholotis.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * Fades from one bitmap to another; startTransition and setCrossFadeEnabled come from
 * TransitionDrawable.
 */
public class CrossFadeDrawable extends TransitionDrawable {

    public CrossFadeDrawable(Bitmap from, Bitmap to) {
        super(new Drawable[]{new BitmapDrawable(null, from), new BitmapDrawable(null, to)});
    }
}
