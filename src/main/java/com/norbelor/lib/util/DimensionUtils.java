package com.norbelor.lib.util;

import android.content.Context;

/**
 * Converts with the display density and rounds to the nearest pixel: at density 1.5, 10 dp gives
 * 15 px and 25 px gives 17 dp.
 */
public class DimensionUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
