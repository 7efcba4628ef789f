/*
 * Pairs a view size with a bitmap's size and derives centring offsets and the visible area. The
 * image size is taken from the bitmap at construction, and all four values are logged.
 */
package com.pridevex.tholotis.utils;

import android.graphics.Bitmap;
import android.util.Log;

public class ImageDimensions {

    public int viewWidth;
    public int viewHeight;
    public int imageWidth;
    public int imageHeight;

    public ImageDimensions(int viewWidth,int viewHeight,Bitmap image)
    {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();

        Log.i("viewWidth",String.valueOf(viewWidth));
        Log.i("viewHeight",String.valueOf(viewHeight));
        Log.i("imageWidth",String.valueOf(imageWidth));
        Log.i("imageHeight",String.valueOf(imageHeight));
    }

    public int getCroppedWidth() {
        // Left offset that centres the view over a wider image, using integer division. For
        // example, image 1200 and view 1000 give 100. It is 0 when the image is not wider.
        return (imageWidth - viewWidth)/2 > 0  ? (imageWidth - viewWidth)/2 :0;
    }

    public int getCroppedHeight() {
      return (imageHeight - viewHeight)/2 > 0 ? (imageHeight - viewHeight)/2 :0;
    }

    public int getViewWidth() {
        // Getters clamp the view size to the image size; the setters store raw values with no
        // clamping.
        return imageWidth < viewWidth ? imageWidth:viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewHeight() {
        return imageHeight < viewHeight ? imageHeight:viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
