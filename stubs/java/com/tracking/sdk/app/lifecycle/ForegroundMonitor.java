// Stand-in for the tracking SDK's foreground monitor: counts started activities and tells its listeners when the app comes to or leaves the foreground.
package com.tracking.sdk.app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    private static final ForegroundMonitor INSTANCE = new ForegroundMonitor();
    private final ArrayList<ForegroundListener> listeners = new ArrayList<>();
    private int started;

    public static ForegroundMonitor getInstance() {
        return INSTANCE;
    }

    public void addListener(ForegroundListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    public boolean isForeground() {
        return started > 0;
    }

    private void notifyListeners(boolean foreground, Activity activity) {
        for (ForegroundListener listener : new ArrayList<>(listeners)) {
            listener.onForegroundChanged(foreground, activity.isChangingConfigurations());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            notifyListeners(true, activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            notifyListeners(false, activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
