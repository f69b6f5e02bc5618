/*
 * Full-screen splash that opens MainActivity either when the start interstitial loads or when a
 * timeout fires, whichever comes first. With the ad enabled the timeout is 5000 ms, otherwise 1500
 * ms. jumpToMainRunnable sets timedOut so that a late load is ignored, and a load removes the
 * pending runnable. Keys are swallowed, and the ad manager is released on failure or on destroy.
 */
package com.evlelor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.norbelor.lib.task.TaskUtils;
import com.evlelor.video.R;
import com.evlelor.video.ads.InterstitialAdManager;
import com.evlelor.video.nativelib.AdHelper;

public class SplashActivity extends Activity implements InterstitialAdManager.InterstitialLoadCallback {


    private InterstitialAdManager adWrapper;
    private boolean timedOut;

    private Runnable jumpToMainRunnable = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash_layout);
        boolean show = AdHelper.isEnabled(AdHelper.IDENTITY_APP_START);
        if (show) {
            if(adWrapper != null){
                adWrapper.destroy();
                adWrapper = null;
            }
            adWrapper = new InterstitialAdManager(AdHelper.getPlacements(AdHelper.IDENTITY_APP_START));
            adWrapper.startFetchAd(this);
            adWrapper.setLoadCallback(this);
        }

        // jump to the main screen when no ad has loaded in time
        TaskUtils.postDelayed(jumpToMainRunnable, show ? 5000 : 1500);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // super is not called, so the default key handling, including back, is skipped while the
        // splash is up.
        return false;
    }


    @Override
    public void onInterstitialLoaded(InterstitialAdManager adWrapper) {
        TaskUtils.remove(jumpToMainRunnable);
        if(!timedOut){
            // MainActivity is started first, then the loaded interstitial is shown, Facebook
            // before AdMob, and the splash finishes.
            startActivity(new Intent(this, MainActivity.class));
            if(adWrapper.getFacebookInterstitial() != null){
                adWrapper.getFacebookInterstitial().show();
            }else if(adWrapper.getAdmobInterstitial() != null){
                adWrapper.getAdmobInterstitial().show();
            }
            finish();
        }

    }

    @Override
    public void onAllFailed() {
        // On failure only the manager is released; the pending timeout still opens MainActivity.
        releaseAd();
    }

    private void releaseAd(){
        if(adWrapper != null){
            // Clearing the callback first detaches this screen from the manager before the manager
            // is destroyed.
            adWrapper.setLoadCallback(null);
            adWrapper.destroy();
        }

        adWrapper = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated screen posts its own timeout; this one's must not open MainActivity too.
        TaskUtils.remove(jumpToMainRunnable);
        releaseAd();
    }

}
