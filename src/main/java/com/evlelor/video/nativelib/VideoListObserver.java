/*
 * Callback contract: onVideosUpdate delivers a list of ListChange entries together with the
 * updated AnyList.
 */
package com.evlelor.video.nativelib;

import android.support.annotation.Keep;

import com.norbelor.nativelib.ListChange;

import java.util.ArrayList;

@Keep
public abstract class VideoListObserver {
    public abstract void onVideosUpdate(ArrayList<ListChange> changes, AnyList videos);
}
