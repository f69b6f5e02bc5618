/*
 * Home screen: hosts a featured VideoListFragment and a CategoryListFragment in two containers,
 * opens settings, and drives two interstitial ads. An exit ad is fetched at creation and shown on
 * the confirming second back press, just before the screen finishes. A foreground ad is fetched
 * when a home-key broadcast arrives and shown on the next resume. The home-key receiver is built
 * and registered in onResume and unregistered in onStop. Creation also records notification-click
 * analytics and starts NotificationService with a recommendation action.
 */
package com.evlelor.video.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import media.player.core.PlayerController;

import com.norbelor.lib.task.TaskUtils;
import com.norbelor.lib.view.ViewFinder;
import com.evlelor.video.R;
import com.evlelor.video.ads.InterstitialAdManager;
import com.evlelor.video.fragment.CategoryListFragment;
import com.evlelor.video.fragment.VideoListFragment;
import com.evlelor.video.settings.AppSettings;
import com.evlelor.video.nativelib.AdHelper;
import com.evlelor.video.nativelib.Analytics;
import com.evlelor.video.service.NotificationService;
import com.evlelor.video.util.Logger;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = MainActivity.class.getName();

    private BroadcastReceiver homeKeyReceiver;
    private InterstitialAdManager exitAdWrapper;
    private InterstitialAdManager foregroundAdWrapper;
    private boolean mReturnedFromHome;

    private CategoryListFragment categoriesFragment;
    private VideoListFragment featuredFragment;

    private int backPressCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean showTitleBar(){
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called here and from onNewIntent, so a notification tap is counted whether it creates
        // this screen or reaches an existing one.
        handleIntent(getIntent());
        exitAdWrapper = new InterstitialAdManager(AdHelper.getPlacements(AdHelper.IDENTITY_APP_EXITING));
        // Fetching starts now, well before exitWithAd may need the ad.
        exitAdWrapper.startFetchAd(this);

        setupFragments(savedInstanceState != null);
        setupViews(savedInstanceState != null);
        startService(new Intent(this, NotificationService.class).setAction("com.evlelor.video.action.RECOMMENDATION_COMPENSATION"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void setupFragments(boolean isRestoreFromState){
        FragmentManager fragmentManager = getFragmentManager();
        if(isRestoreFromState){
            try{
                categoriesFragment = (CategoryListFragment) fragmentManager.findFragmentByTag(CategoryListFragment.class.getSimpleName());
                featuredFragment = (VideoListFragment) fragmentManager.findFragmentByTag(VideoListFragment.class.getSimpleName());
            }catch (Exception e){
                Logger.error(logTag, "exception occur while restore fragment: " + e);
            }
        }
        // Only fragments still missing after the restore lookup are added, together in one
        // transaction, so a restored fragment is not added twice.
        if(featuredFragment == null || categoriesFragment == null){
            // categories fragment & featured fragment
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if(featuredFragment == null){
                featuredFragment = VideoListFragment.newInstance();
                transaction.add(R.id.fragment_container, featuredFragment, VideoListFragment.class.getSimpleName());
            }

            if(categoriesFragment == null){
                categoriesFragment = CategoryListFragment.newInstance();
                transaction.add(R.id.fragment_container2, categoriesFragment, CategoryListFragment.class.getSimpleName());
            }

            transaction.commit();
        }
    }

    void setupViews(boolean isRestoreFromState){
        ViewFinder.findView(this, R.id.settings_ll).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
                // The press is consumed when PlayerController handles it or when a view with the
                // given id is present; super.onBackPressed is not called, so back closes the
                // screen only through exitWithAd.
                if(!PlayerController.handleBackPressed() && ViewFinder.findView(this, 33797) == null){
                    // Example: a press at 0 s sets the count to 1 and shows the hint; a press at
                    // 1.5 s sees 1 and exits; a press at 2.5 s sees 0, because the delayed reset
                    // has run, and only shows the hint again.
                    if (backPressCount == 1) {
                        exitWithAd();
                    }
                    // the first press only shows a hint; a second press within two seconds exits
                    if(backPressCount == 0) {
                        backPressCount = 1;
                        Toast.makeText(this, R.string.tip_exit_app, Toast.LENGTH_SHORT).show();
                        TaskUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                backPressCount = 0;
                            }
                        }, 2000);
                    }
                }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.get().logScreenFeatured();
        registerHomeKeyReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the home or recent-apps key dismisses
        // system dialogs; the receiver uses its reason extra to detect a home press.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // 再返回首页的时候显示广告
        if(mReturnedFromHome){
            showForegroundAd();
        }
        // Cleared after the check, so the foreground ad is shown once per return from home.
        mReturnedFromHome = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(homeKeyReceiver != null){
            // Nulling the field lets the next onResume build a new receiver.
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }

    private void registerHomeKeyReceiver()  {
        if(homeKeyReceiver == null){
            homeKeyReceiver = new BroadcastReceiver() {
                String SYSTEM_DIALOG_REASON_KEY = "reason";
                String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
                String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";


                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                        // TextUtils.equals accepts a null reason, which matches neither constant,
                        // so broadcasts without a reason are ignored.
                        if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {

                            mReturnedFromHome = true;
                            boolean foregroundEnable = AdHelper.isEnabled(AdHelper.IDENTITY_APP_FOREGROUND);
                            // The foreground ad manager is built once and kept until onDestroy, so
                            // later home presses reuse it; nothing is fetched while the placement
                            // is disabled.
                            if(foregroundAdWrapper == null && foregroundEnable){
                                foregroundAdWrapper = new InterstitialAdManager(AdHelper.getPlacements(AdHelper.IDENTITY_APP_FOREGROUND));
                                foregroundAdWrapper.startFetchAd(MainActivity.this);
                                Logger.debug(logTag, "mForegroundAdWrapper start to fetch Ad");

                            }
                            Logger.info(logTag, "进入home");
                        } else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            // recent apps key: ignored
                        }
                    }
                }
            };
        }
    }

    private void exitWithAd(){
        showAdForPlacement(exitAdWrapper, AdHelper.IDENTITY_APP_EXITING);
        // finish runs right after the show request, whether or not an ad was available.
        finish();
    }

    private void showForegroundAd(){
        showAdForPlacement(foregroundAdWrapper, AdHelper.IDENTITY_APP_FOREGROUND);
    }

    /**
     * The enabled flag is read at show time, so turning a placement off after fetching still
     * suppresses the ad.
     */
    private void showAdForPlacement(InterstitialAdManager adWrapper, byte identity){
        boolean enabled = AdHelper.isEnabled(identity);
        showAdIfEnabled(adWrapper, enabled);
    }

    private void showAdIfEnabled(InterstitialAdManager adWrapper, boolean enabled){
        if(adWrapper != null && enabled){
            // The Facebook interstitial takes precedence; the AdMob one is shown only when the
            // manager has no Facebook interstitial.
            if(adWrapper.getFacebookInterstitial() != null){
                adWrapper.getFacebookInterstitial().show();
            }else if(adWrapper.getAdmobInterstitial() != null){
                adWrapper.getAdmobInterstitial().show();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.settings_ll:
            case R.id.settings_text:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The first-open flag is marked only when this screen is destroyed, not when it is
        // created.
        AppSettings.getInstance(this).markFirstOpenDone();
        if(exitAdWrapper != null){
            // Both ad managers are released here rather than in onStop, so they survive trips to
            // the home screen.
            exitAdWrapper.destroy();
            exitAdWrapper = null;
        }

        if(foregroundAdWrapper != null){
            foregroundAdWrapper.destroy();
            foregroundAdWrapper = null;
        }
    }

    private void handleIntent(Intent intent){
        if(intent != null && intent.getBooleanExtra("EXTRA_KEY_IS_FROM_NOTIFY", false)){
            Analytics.get().logNotificationClick();
        }
    }
}
