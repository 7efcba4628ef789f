/*
 * Static helpers shared by the screens: a connectivity check, a media-store lookup from image Uri
 * to file path, window and unit helpers, and bitmap operations that each return a new bitmap (dim,
 * tint, circle, drawable capture). savePicture writes a JPEG into the public pictures folder and
 * has it scanned, and getTime gives a timestamp string. The nested adapter sizes the customize
 * pager from CropActivity.mIsPremium.
 */
package com.pridevex.tholotis.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.WindowManager;

import com.pridevex.tholotis.CropActivity;
import com.pridevex.tholotis.fragments.EditImageFragment;
import com.pridevex.tholotis.fragments.TintImageFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: network, media store, image editing and saving.
 */
public class Util {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active; that case counts as
        // unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The file path that the media store holds for an image Uri. Throws when the media store does
     * not know the Uri.
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            // finally closes the cursor whether getString returns or throws.
            cursor.close();
        }
    }

    public static void enableTranslucencyInLollipop(Activity activity) {
        // API 21 is Lollipop; on older versions the window is left as it is.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 4 dp at density 2.75 gives 11 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A new bitmap: the image under black at the given opacity (0 to 255).
     */
    public static Bitmap getDimmedImage(Bitmap image, int opacity) {
        // The copy is made mutable because a Canvas can only draw into a mutable bitmap; the
        // source image stays unchanged.
        Bitmap dimmed = image.copy(Bitmap.Config.ARGB_8888, true);
        // The black is blended over the image, so a white pixel ends at 255 - opacity in each
        // channel: opacity 117 gives 138.
        new Canvas(dimmed).drawColor(Color.argb(opacity, 0, 0, 0));
        return dimmed;
    }

    /**
     * A new bitmap: the image, greyed first when asked, multiplied by a top-to-bottom gradient from
     * the first colour to the second.
     */
    public static Bitmap getTintedBitmap(Bitmap image, GradientColors colors, boolean desaturate) {
        Bitmap tinted = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tinted);
        Paint paint = new Paint();
        if (desaturate) {
            ColorMatrix grey = new ColorMatrix();
            // Saturation 0 turns each pixel into a grey of its luminance, so the gradient alone
            // then sets the hue.
            grey.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(grey));
        }
        canvas.drawBitmap(image, 0, 0, paint);
        Paint gradient = new Paint();
        // The gradient runs down the y axis from 0 to the image height; CLAMP holds the end
        // colours beyond it. parseColor throws IllegalArgumentException for a string it cannot
        // read.
        gradient.setShader(new LinearGradient(0, 0, 0, image.getHeight(), Color.parseColor(colors.getFirstColor()),
                Color.parseColor(colors.getSecondColor()), Shader.TileMode.CLAMP));
        // MULTIPLY scales each channel by the gradient's: a grey pixel of 128 under #FF0000
        // becomes red 128, green 0, blue 0.
        gradient.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, image.getWidth(), image.getHeight(), gradient);
        return tinted;
    }

    public static Bitmap getCircleBitmap(int width, int height, String color, Context context) {
        Bitmap circle = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor(color));
        // The radius is half the shorter side, so a 100 x 60 bitmap gets a circle of radius 30
        // touching top and bottom.
        new Canvas(circle).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        return circle;
    }

    /**
     * Draws the drawable at its intrinsic size into a new bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A drawable with no intrinsic size reports -1, for which createBitmap throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        // The drawable's own bounds are saved and put back afterwards, so wherever else it is
        // drawn it keeps its size.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }

    /**
     * Writes the picture as a JPEG named name in Pictures/Tholotis and tells the media scanner.
     */
    public static File savePicture(Bitmap picture, String name, Context context) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Tholotis");
        // A failed write below is only logged: the File is still scanned and returned.
        folder.mkdirs();
        File file = new File(folder, name + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; JPEG stores no alpha.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Scanning adds the new file to the media store, so gallery apps can list it.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        return file;
    }

    public static String getTime() {
        // Yields 18 characters, digits and one underscore, with Locale.US keeping the digits
        // ASCII; calls a millisecond apart give different strings.
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
    }

    /**
     * The customize pager: EditImageFragment, then TintImageFragment for premium users.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every position other than 0 gives the tint page; getCount limits positions to 0 or
            // 1.
            return position == 0 ? new EditImageFragment() : new TintImageFragment();
        }

        @Override
        public int getCount() {
            // The count is read each time the pager asks; the pager picks up a changed flag only
            // after notifyDataSetChanged.
            return CropActivity.mIsPremium ? 2 : 1;
        }
    }
}
