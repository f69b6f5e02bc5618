/*
 * Screen that hosts a HistoryListFragment, with its own back button in place of the base title
 * bar. On first creation it adds the fragment under its class-name tag. After a state restore it
 * looks that tag up and adds a new fragment only if none is found. Each resume logs a
 * history-screen view to Analytics.
 */
package com.evlelor.video.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.norbelor.lib.view.ViewFinder;
import com.evlelor.video.R;
import com.evlelor.video.fragment.HistoryListFragment;
import com.evlelor.video.nativelib.Analytics;
import com.evlelor.video.util.Logger;

/**
 * 历史页面
 */
public class HistoryListActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = HistoryListActivity.class.getSimpleName();
    private HistoryListFragment historyFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    protected boolean showTitleBar(){
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews(savedInstanceState != null);
        setupFragment(savedInstanceState != null);
    }

    private void setupViews(boolean isRestoreFromState){
        // Needed because showTitleBar returns false, so BaseActivity does not wire the back view.
        ViewFinder.findView(this, R.id.back).setOnClickListener(this);
    }

    private void setupFragment(boolean restore){
        FragmentManager fragmentManager = getFragmentManager();
        if(restore){
            try{
                // The system re-attaches fragments on restore, so reusing the tagged one keeps
                // fragment_container from holding a duplicate.
                historyFragment = (HistoryListFragment) fragmentManager.findFragmentByTag(HistoryListFragment.class.getSimpleName());
            }catch (Exception e){
                Logger.error(logTag, "exception occur while restore fragment: " + e);
            }
        }
        if(historyFragment == null){
            // history fragment
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            historyFragment = HistoryListFragment.create();
            transaction.add(R.id.fragment_container, historyFragment, HistoryListFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.get().logScreenHistory();
    }

    @Override
    public void onClick(View v) {
        // This override does not call super.onClick, so back is handled only here.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            default:
        }
    }
}
