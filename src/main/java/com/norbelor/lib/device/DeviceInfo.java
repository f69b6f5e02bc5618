/*
 * Static helpers that read the current configuration of a Context's resources, plus one shared
 * random source.
 */
package com.norbelor.lib.device;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Random;

public class DeviceInfo {
    private static final Random RANDOM = new Random();

    /**
     * A screen whose shorter side is at least 600 dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * A screen less than 360 dp high.
     */
    public static boolean isCompactMode(Context context) {
        return context.getResources().getConfiguration().screenHeightDp < 360;
    }

    /**
     * True in landscape, the orientation the screens ask for.
     */
    public static boolean isCompatible(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A number from 0 to max, both included.
     */
    public static int randomInt(int max) {
        // nextInt takes an exclusive bound, hence the + 1: randomInt(3) yields 0 to 3. A negative
        // max, or Integer.MAX_VALUE, whose + 1 overflows, gives a bound of zero or less, and
        // nextInt throws IllegalArgumentException.
        return RANDOM.nextInt(max + 1);
    }

    public static Object getSystemService(Context context, String name) {
        return context.getSystemService(name);
    }
}
