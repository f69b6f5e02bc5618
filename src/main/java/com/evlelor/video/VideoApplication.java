/*
 * Runs once at process start, in an order the later steps rely on: Platform.init comes first
 * because Core.start sends its request and stores its answer through Platform.
 */
package com.evlelor.video;

import android.app.Application;

import com.calsario.promotion.PromotionManager;
import com.evlelor.video.nativelib.Core;
import com.norbelor.nativelib.Platform;
import com.norbelor.nativelib.platform.DefaultEventLooperImpl;
import com.norbelor.nativelib.platform.DefaultHttpImpl;
import com.norbelor.nativelib.platform.DefaultThreadFactoryImpl;
import com.norbelor.nativelib.vendor.FlurryAnalytics;
import com.tracking.sdk.config.AppConfig;

/**
 * The app's start: hands the platform pieces to the core, loads the ad configuration, and starts
 * the tracking SDK and the promotion settings.
 */
public class VideoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The server URL comes from resources; every later Platform.request goes to this server.
        Platform.init(this, DefaultHttpImpl.getInstance(this), DefaultThreadFactoryImpl.getInstance(),
                DefaultEventLooperImpl.getInstance(), new FlurryAnalytics(this), getString(R.string.server_url));
        // The ad configuration is stored only once the config response reaches its listener, so
        // code run right after this may still see the previously stored configuration.
        Core.start();
        // The tracking key comes from resources.
        AppConfig.getInstance().init(this, getString(R.string.tracking_app_key));
        PromotionManager.loadPromotionConfig();
    }
}
