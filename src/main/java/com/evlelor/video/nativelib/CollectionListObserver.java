/*
 * Callback type that receives a batch of ListChange entries together with the AnyList holding the
 * current collection items.
 */
package com.evlelor.video.nativelib;

import android.support.annotation.Keep;

import com.norbelor.nativelib.ListChange;

import java.util.ArrayList;

@Keep
public abstract class CollectionListObserver {

    public abstract void onCollectionsUpdate(ArrayList<ListChange> changes, AnyList items);

}
