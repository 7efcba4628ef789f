/*
 * Stores a wallpaper size and, at construction, classifies its shape as a small integer ratio.
 * calculateRatio compares width/height exactly against four known ratios. Other shapes fall back
 * to 6/5 when wider than tall and 3/5 otherwise. The setters do not recompute the ratio; only
 * calculateRatio does.
 */
package com.pridevex.tholotis.utils;

import android.util.Log;

public class WallpaperDimensions {

    /**
     * Width divided by height for 3:5, 9:16, 6:5 and 9:8.
     */
    public static final double PORTRAIT35 = 0.6;
    public static final double PORTRAIT916 = 0.5625;
    public static final double RATIO65 = 1.2;
    public static final double RATIO98 = 1.125;
    public int width;
    public int height;
    /**
     * Start at 1/1, but the constructor always overwrites them through calculateRatio.
     */
    public int mNumerator = 1;
    public int mDenominator = 1;

    public WallpaperDimensions(int width,int height)
    {
        this.width = width;
        this.height = height;

        calculateRatio();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getNumerator() {
        return mNumerator;
    }

    public void setNumerator(int numerator) {
        mNumerator = numerator;
    }

    public int getDenominator() {
        return mDenominator;
    }

    public void setDenominator(int denominator) {
        mDenominator = denominator;
    }

    public void calculateRatio()
    {

        double ratio,widthd,heightd;

        widthd = width;
        heightd = height;

        ratio = widthd/heightd;

        Log.i("width",String.valueOf(widthd));
        Log.i("height",String.valueOf(heightd));
        Log.i("ratio",String.valueOf(ratio));

        // Exact double equality works for sizes like 1080x1920: 0.5625 equals the literal, giving
        // 9/16.
        if (ratio == RATIO98)
        {
            mNumerator = 9;
            mDenominator = 8;
        }
        else if (ratio == RATIO65)
        {
            mNumerator = 6;
            mDenominator = 5;
        }
        else if (ratio == PORTRAIT916)
        {
            mNumerator = 9;
            mDenominator = 16;
        }
        else if (ratio == PORTRAIT35)
        {
            mNumerator = 3;
            mDenominator = 5;
        }
        else if (widthd > heightd)
        {
            mNumerator = 6;
            mDenominator = 5;
        }
        else
        {
            mNumerator = 3;
            mDenominator = 5;
        }
    }
}
