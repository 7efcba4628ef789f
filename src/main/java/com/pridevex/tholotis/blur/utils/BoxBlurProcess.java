package com.pridevex.tholotis.blur.utils;

import android.graphics.Bitmap;

/**
 * A box blur in plain Java: each pixel becomes the mean of the 2 * radius + 1 pixels around it,
 * first along the rows, then along the columns. Edge pixels repeat past the border.
 */
class BoxBlurProcess implements BlurProcess {

    @Override
    public Bitmap blur(Bitmap bitmap, float radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = (int) radius;
        if (r > 0) {
            int[] rowsBlurred = new int[pixels.length];
            blurLines(pixels, rowsBlurred, width, height, 1, width, r);
            blurLines(rowsBlurred, pixels, height, width, width, 1, r);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Blurs lines of length pixels; a line's pixels lie step apart and lines start lineStep apart.
     */
    private static void blurLines(int[] in, int[] out, int length, int lines, int step, int lineStep, int r) {
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + Math.min(Math.max(i, 0), length - 1) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / window) << 24 | (red / window) << 16 | (green / window) << 8 | blue / window;
                int added = in[start + Math.min(i + r + 1, length - 1) * step];
                int removed = in[start + Math.max(i - r, 0) * step];
                a += (added >>> 24) - (removed >>> 24);
                red += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                green += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                blue += (added & 0xff) - (removed & 0xff);
            }
        }
    }
}
