package com.pridevex.tholotis;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's circular reveal: a phone's render thread runs it and ends it after its duration;
 * Robolectric's native graphics never run render-thread animators, so it is timed here instead.
 */
@Implements(ViewAnimationUtils.class)
public class HostRevealAnimator {

    @Implementation
    protected static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius,
                                                   float endRadius) {
        return ValueAnimator.ofFloat(startRadius, endRadius);
    }
}
