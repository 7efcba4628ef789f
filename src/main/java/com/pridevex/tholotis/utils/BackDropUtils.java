/*
 * Builds a backdrop bitmap whose height matches the wallpaper height, from either a file path or a
 * stream. For files, canBD first reads only the bounds. A taller image is decoded with
 * power-of-two downsampling and then scaled to the exact height; otherwise the downsampled decode
 * is returned as is. Streams are decoded once at full size and scaled only when taller than the
 * target.
 */
package com.pridevex.tholotis.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BackDropUtils {

    public static Bitmap getBackDrop(WallpaperDimensions dimensions, String path,InputStream inputStream, boolean isFile)
    {
        Bitmap inBack,smallestBitmap,finalBackDrop;

        if (isFile) {
                // In the file branch the path is opened up to three times: bounds here, then
                // bounds and pixels in decodeSmallestPossibleBitmap.
                if (canBD(path,inputStream, dimensions,isFile)) {
                        smallestBitmap = decodeSmallestPossibleBitmap(path,inputStream, dimensions,isFile);
                        Log.i("BackDrop", "producing backdrop");
                        finalBackDrop = getResizedBitmap(smallestBitmap, dimensions);
                        // The scaled copy is what gets returned, so the larger intermediate is
                        // released right away.
                        smallestBitmap.recycle();
                        Log.i("BackDrop", "recycled");
                        if (finalBackDrop == null)
                            Log.i("BackDrop", "bd is null");
                } else {
                        Log.i("BackDrop", "returning smallest bitmap possible");
                        finalBackDrop = decodeSmallestPossibleBitmap(path,inputStream, dimensions,isFile);
                }
        }
        else
        {
                inBack = BitmapFactory.decodeStream(inputStream);
                // A stream that cannot be decoded gives null, which is handed back as it is.
                if (inBack != null && inBack.getHeight() > dimensions.getHeight())
                {
                    Log.i("BackDrop", "producing backdrop");
                    finalBackDrop = getResizedBitmap(inBack, dimensions);
                    inBack.recycle();
                    Log.i("BackDrop", "recycled");
                }
                else
                    finalBackDrop = inBack;
        }

        return finalBackDrop;
    }

    /**
     * Returns true only when the encoded height exceeds the target height. It reads bounds without
     * allocating pixels. When it returns false it also closes any non-null inputStream.
     */
    public static boolean canBD(String path,InputStream inputStream, WallpaperDimensions dimensions, boolean isFile) {

        boolean shouldBD = true;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (isFile)
            BitmapFactory.decodeFile(path, options);
        else
            BitmapFactory.decodeStream(inputStream,null,options);

        // A failed bounds decode leaves outHeight at -1, which also lands here and gives false.
        if (options.outHeight <= dimensions.getHeight()) {

            if (inputStream!= null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            shouldBD = false;
        }

        return shouldBD;
    }

    /**
     * Two-pass decode: bounds first, then a sample size from calculateInSampleSize, then the
     * pixels at that reduced size.
     */
    public static Bitmap decodeSmallestPossibleBitmap(String path, InputStream inputStream, WallpaperDimensions dimensions, boolean isFile) {

        Bitmap small;
        if (isFile) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            options.inSampleSize = calculateInSampleSize(options, dimensions.getWidth(), dimensions.getHeight());

            options.inJustDecodeBounds = false;
            small = BitmapFactory.decodeFile(path, options);
        }
        else
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            options.inSampleSize = calculateInSampleSize(options, dimensions.getWidth(), dimensions.getHeight());

            options.inJustDecodeBounds = false;
            small = BitmapFactory.decodeStream(inputStream, null, options);
        }

            return small;

    }

    /**
     * Sets the height to the target and scales the width by the same factor using integer
     * division. For example, 1000x2000 with a target height of 1280 gives width 1280*1000/2000 =
     * 640. Filtering is off.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, WallpaperDimensions dimensions) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();


        int newHeight = dimensions.getHeight();
        int newWidth = (dimensions.getHeight()*width)/height;

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    /**
     * Doubles the sample size while both halved sides, divided by it, stay above the request, so
     * the decoded sides remain at least the requested size. For example, height 4000 and width
     * 3000 against 1920x1080: 2000>1920 and 1500>1080 gives 2, then 1000>1920 fails, so the result
     * is 2 and the decode is 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;


        if (height > reqHeight || width > reqWidth) {


            final int halfHeight = height / 2;
            final int halfWidth = width / 2;


            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
