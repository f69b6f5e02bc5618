// Stand-in for the tracking SDK's install result callback.
package com.tracking.sdk.callback;

public interface InstallCallback {
    void onResult(String result);
}
