// Stand-in for the tracking SDK's foreground listener.
package com.tracking.sdk.app.lifecycle;

public interface ForegroundListener {
    void onForegroundChanged(boolean foreground, boolean isRecreate);
}
