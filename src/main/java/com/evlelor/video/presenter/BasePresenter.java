/*
 * Base for the list presenters: keeps the context and works out the device compatibility flag
 * once, which the shown subclasses pass when they create their native list handles.
 */
package com.evlelor.video.presenter;

import android.content.Context;

import com.norbelor.lib.device.DeviceInfo;
import com.evlelor.video.listener.ListContract;

public abstract class BasePresenter implements ListContract.ListPresenter {
    private static final String TAG = BasePresenter.class.getSimpleName();

    protected boolean isCompatible;
    protected Context context;

    public BasePresenter(Context context) {
        this.context = context;
        this.isCompatible = DeviceInfo.isCompatible(this.context);
    }
}
