/*
 * Draws a white 270-degree arc whose start angle follows the uptime clock, and asks for another
 * draw about every 16 ms while the view's alpha is above zero. Fading the view to alpha 0 ends the
 * loop after one more frame.
 */
package com.pridevex.tholotis.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate circular progress view: an arc that turns while the view is not transparent.
 */
public class CircularProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Util.dpToPx(context, 4));
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The arc turns one degree per 3 ms, a full turn in 1080 ms: uptime 4500 gives 1500 % 360
        // = 60 degrees.
        float start = (SystemClock.uptimeMillis() / 3) % 360;
        canvas.drawArc(mBounds, start, 270, false, mPaint);
        if (getAlpha() > 0) {
            postInvalidateDelayed(16);
        }
    }
}
