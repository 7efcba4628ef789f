package com.pridevex.tholotis.utils;

/**
 * The two tint colours, each as a "#RRGGBB" string; the gradient runs from the first to the
 * second.
 */
public class GradientColors {

    private String mFirstColor;
    private String mSecondColor;

    public GradientColors(String firstColor, String secondColor) {
        mFirstColor = firstColor;
        mSecondColor = secondColor;
    }

    public String getFirstColor() {
        return mFirstColor;
    }

    public void setFirstColor(String firstColor) {
        mFirstColor = firstColor;
    }

    public String getSecondColor() {
        return mSecondColor;
    }

    public void setSecondColor(String secondColor) {
        mSecondColor = secondColor;
    }
}
