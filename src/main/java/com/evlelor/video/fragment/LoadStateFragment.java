/*
 * Manages the loading, no-network and server-error overlays of a list screen and their retry
 * buttons, placed over the content view named by getLayoutId. A presenter drives the show and hide
 * calls. Subclasses supply the layout, loadData for retries, and hideContent and showContent;
 * because the abstract methods are package-private, subclasses must sit in this package. Each show
 * method first hides the overlays it conflicts with, so at most one error overlay is visible at a
 * time.
 */
package com.evlelor.video.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.lib.device.DeviceInfo;
import com.norbelor.lib.view.ViewFinder;
import com.evlelor.video.R;
import com.evlelor.video.listener.ListContract;

/**
 * 处理加载过程中的状态View
 */
public abstract class LoadStateFragment extends Fragment implements View.OnClickListener,ListContract.LoadStateView {

    private static final String TAG = LoadStateFragment.class.getSimpleName();

    protected View loadingView;
    protected View noNetView;
    protected View serverErrorView;
    protected boolean tablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tablet = DeviceInfo.isTablet(getActivity());
    }

    /**
     * 返回ContentView的布局ID
     */
    abstract int getLayoutId();

    /**
     * 加载数据
     */
    abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        noNetView = ViewFinder.find(root, R.id.no_net_view);
        serverErrorView = ViewFinder.find(root, R.id.server_error_view);
        loadingView = ViewFinder.find(root, R.id.loading);
        // Each overlay is optional: a layout without one leaves the field null, and every method
        // below checks for that. An overlay that is present must contain its retry button, which
        // is used without a null check.
        if (noNetView != null) {
            View tryAgain = ViewFinder.find(noNetView, R.id.try_again_bt);
            tryAgain.setOnClickListener(this);
        }
        if (serverErrorView != null) {
            View tryAgain = ViewFinder.find(serverErrorView, R.id.server_error_try_again_bt);
            tryAgain.setOnClickListener(this);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is off by default, so the network check on resume runs only in subclasses that
        // override shouldLoadOnResume.
        if (shouldLoadOnResume()) {
            Context context = getActivity();
            if (!NetworkUtils.isNetworkAvailable(context)) {
                hideAllStates();
                showNoNetView();
            } else {
                hideNoNetView();
            }
        }
    }

    protected boolean shouldLoadOnResume() {
        return false;
    }

    @Override
    public void onDestroyView() {
        hideAllStates();
        super.onDestroyView();
    }

    @Override
    public void showNoNetView() {
        hideServerError();
        if (noNetView != null) {
            hideContent();
            hideLoading();
            noNetView.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoNetView() {
        if (noNetView != null) {
            noNetView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showServerError() {
        Context context = getActivity();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showNoNetView();
        } else {
            hideNoNetView();
            if (serverErrorView != null) {
                hideContent();
                hideLoading();
                serverErrorView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideServerError() {
        if (serverErrorView != null) {
            serverErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        // Only the error overlays are hidden here. The content view stays as it is while the
        // loading view shows.
        if (loadingView != null) {
            hideNoNetView();
            hideServerError();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideAllStates() {
        hideLoading();
        hideNoNetView();
        hideServerError();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_again_bt:
                // When offline, this button does nothing and the no-network view stays up.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    hideNoNetView();
                    hideServerError();
                    loadData();
                }
                break;
            case R.id.server_error_try_again_bt:
                // When offline, the server-error view is swapped for the no-network view. When
                // online, both overlays are hidden and loadData retries.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    hideNoNetView();
                    hideServerError();
                    loadData();
                } else {
                    showNoNetView();
                }
                break;
            default:
                break;
        }
    }
}
