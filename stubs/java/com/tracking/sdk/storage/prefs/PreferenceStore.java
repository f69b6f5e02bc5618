// Stand-in for the tracking SDK's preference store: every value is kept as a string in SharedPreferences; getInt parses it.
package com.tracking.sdk.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.tracking.sdk.config.AppConfig;

public class PreferenceStore {

    private static SharedPreferences preferences() {
        return AppConfig.getInstance().getContext().getSharedPreferences("tracking_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return preferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        try {
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
