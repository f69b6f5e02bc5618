/*
 * Runs a two-step rating prompt: the first screen offers "rate" or "not really", and each choice
 * swaps the main content for a follow-up panel. That panel's button then opens the store page or a
 * feedback email. Every close passes through dismiss, which sets the next prompt time one day
 * ahead unless a follow-up button has already stored a later time. The next prompt time lives in
 * AppSettings. Touches outside the dialog do not close it.
 */
package com.evlelor.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.norbelor.lib.view.ViewFinder;
import com.evlelor.video.R;
import com.evlelor.video.settings.AppSettings;
import com.evlelor.video.util.AppUtils;

public class RateDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private boolean pendingFocus;
    private final int mainState = 1;
    private final int rateState = 2;
    private final int notReallyState = 3;
    private int currentState;
    private boolean autoShow;

    /**
     * This is true until a follow-up button is used. dismiss reads it to decide whether to write
     * the one-day reminder.
     */
    private boolean remindLater;

    public RateDialog(Context context, boolean auto) {
        super(context, R.style.dialog);
        currentState = 0;
        pendingFocus = true;
        this.context = context;
        autoShow = auto;
        remindLater = true;
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_layout_rate);
        ViewFinder.find(getWindow(), R.id.button_not_really).setOnClickListener(this);
        ViewFinder.find(getWindow(), R.id.button_rate).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        currentState = mainState;
        pendingFocus = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_not_really:
                currentState = notReallyState;
                ViewFinder.find(getWindow(), R.id.rate_dialog_not_really).setVisibility(View.VISIBLE);
                ViewFinder.find(getWindow(), R.id.rate_dialog_main_content).setVisibility(View.GONE);
                // The follow-up button gets its listener only once this panel opens, so it does
                // nothing before the first choice is made.
                ViewFinder.find(getWindow(), R.id.button_give_feedback).setOnClickListener(this);
                break;
            case R.id.button_rate:
                currentState = rateState;
                ViewFinder.find(getWindow(), R.id.rate_dialog_rate).setVisibility(View.VISIBLE);
                ViewFinder.find(getWindow(), R.id.rate_dialog_main_content).setVisibility(View.GONE);
                ViewFinder.find(getWindow(), R.id.button_of_course).setOnClickListener(this);
                break;
            case R.id.button_give_feedback:
                // This must be cleared before the dismiss call below, or dismiss would replace the
                // longer delay just stored with the one-day delay.
                remindLater = false;
                AppSettings.getInstance(getContext()).setNextRateTime(System.currentTimeMillis() + 1094004736L);
                dismiss();
                AppUtils.sendFeedbackEmail(context);
                break;
            case R.id.button_of_course:
                remindLater = false;
                AppSettings.getInstance(getContext()).setNextRateTime(System.currentTimeMillis() + 1094004736L);
                dismiss();
                AppUtils.openPlayStore(getContext());
                break;
            default:
                break;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (pendingFocus) {
            pendingFocus = false;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // 24 * 3600 * 1000 = 86,400,000 ms. So a dialog closed from the first screen, or cancelled
        // with the back key (which also goes through dismiss), comes back one day later.
        if (remindLater) {
            AppSettings.getInstance(getContext()).setNextRateTime(System.currentTimeMillis() + 24 * 3600 * 1000);
        }
    }

}
