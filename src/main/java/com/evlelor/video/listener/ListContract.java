/*
 * Pairs a presenter's lifecycle calls, start, stop and refresh, with the load states the screen
 * switches between: loading, content, no network, server error or none.
 */
package com.evlelor.video.listener;

/**
 * What a list screen asks of its presenter, and what the presenter shows through the screen.
 */
public interface ListContract {

    interface ListPresenter {
        void start();

        void stop();

        void refresh();
    }

    interface LoadStateView {
        void showLoading();

        void showContent();

        void hideContent();

        void showNoNetView();

        void showServerError();

        void hideAllStates();
    }
}
