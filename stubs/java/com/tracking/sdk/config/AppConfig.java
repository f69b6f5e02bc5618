// Stand-in for the install tracking SDK's configuration: the app key, the context, and whether the app is in the foreground.
package com.tracking.sdk.config;

import android.app.Application;
import android.content.Context;

import com.tracking.sdk.app.lifecycle.ForegroundMonitor;

public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();
    private final Settings settings = new Settings();
    private Context context;

    public static class Settings {
        public String appKey;
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String appKey) {
        context = application;
        settings.appKey = appKey;
        application.registerActivityLifecycleCallbacks(ForegroundMonitor.getInstance());
    }

    public Settings getSettings() {
        return settings;
    }

    public Context getContext() {
        return context;
    }

    public boolean isForeground() {
        return ForegroundMonitor.getInstance().isForeground();
    }
}
