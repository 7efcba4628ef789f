/*
 * Renders an SVG loaded from a raw resource and animates it into view: reveal() drives mRevealed
 * from 0 to 1 over one second and redraws on each step, and onDraw clips the picture to the lowest
 * mRevealed fraction of the view's height. onDraw draws nothing until setSvgResource has loaded a
 * picture.
 */
package com.pridevex.tholotis.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Draws an SVG from a raw resource. reveal() uncovers it from the bottom up, as a drop filling.
 */
public class AnimatedLogoView extends View {

    private SVG mSvg;
    /**
     * Fraction of the height shown, from 0 (nothing) to 1 (all); starting at 0 keeps the logo
     * hidden until reveal() runs.
     */
    private float mRevealed = 0f;

    public AnimatedLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSvgResource(int rawResource) {
        try {
            // If parsing fails, mSvg keeps its earlier value, which is null on a first call, so
            // onDraw goes on drawing nothing.
            mSvg = SVG.getFromResource(getContext(), rawResource);
        } catch (SVGParseException e) {
            e.printStackTrace();
        }
        invalidate();
    }

    public void reveal() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRevealed = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSvg == null) {
            return;
        }
        canvas.save();
        // The clip's top edge is height * (1 - mRevealed): in a 600-pixel view at mRevealed 0.25
        // the clip spans 450 to 600, the bottom quarter.
        canvas.clipRect(0, getHeight() * (1 - mRevealed), getWidth(), getHeight());
        mSvg.renderToCanvas(canvas, new RectF(0, 0, getWidth(), getHeight()));
        canvas.restore();
    }
}
