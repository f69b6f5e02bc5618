/*
 * Fills a GradientDrawable with one colour when it is built; the corners stay square until
 * setRadii hands per-corner radii on to setCornerRadii.
 */
package com.evlelor.video.View;

import android.graphics.drawable.GradientDrawable;

/**
 * A solid colour whose corners the caller rounds with setRadii.
 */
public class RoundedColorDrawable extends GradientDrawable {

    public RoundedColorDrawable(int color) {
        setColor(color);
    }

    /**
     * Eight values, two for each corner, clockwise from the top left.
     */
    public void setRadii(float[] radii) {
        setCornerRadii(radii);
    }
}
