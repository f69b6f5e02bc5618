/*
 * Shows a cancelable two-choice dialog and reports the chosen notification time type, automatic or
 * manual, to the listener given at construction. A click on either button sends one callback and
 * then closes the dialog. Closing it by touching outside or with the back key sends no callback.
 */
package com.evlelor.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.norbelor.lib.view.ViewFinder;
import com.evlelor.video.R;
import com.evlelor.video.settings.AppSettings;

/**
 * 通知类型选择对话框
 *
 */
public class NotificationTypeDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private boolean pendingFocus = true;

    /**
     * The listener may be null, and then a click only closes the dialog. The content view has to
     * be set before the two buttons are looked up in the window, or the finds would have nothing
     * to search.
     */
    public NotificationTypeDialog(Context context, NotificationTypeListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_layout_notification_type_select);
        ViewFinder.find(getWindow(), R.id.auto_type).setOnClickListener(this);
        ViewFinder.find(getWindow(), R.id.manual_type).setOnClickListener(this);
    }

    private NotificationTypeListener listener;

    @Override
    public void show() {
        super.show();
        pendingFocus = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.auto_type:
                if (listener != null) {
                    listener.onTypeSelected(AppSettings.NotificationTimeType.TYPE_AUTO);
                }
                break;
            case R.id.manual_type:
                if (listener != null) {
                    listener.onTypeSelected(AppSettings.NotificationTimeType.TYPE_MANUAL);
                }
                break;
            default:
                break;
        }
        // This runs for every click, including ids that match no case, so the dialog closes after
        // any choice.
        this.dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (pendingFocus) {
            pendingFocus = false;
        }
    }

    public interface NotificationTypeListener {
        void onTypeSelected(AppSettings.NotificationTimeType type);
    }
}
