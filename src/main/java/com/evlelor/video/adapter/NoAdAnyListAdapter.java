/*
 * Any-list adapter with no ads: it asks for no end margin, no colours and collection id -1, and
 * returns null placements, so ad rows get no manager.
 */
package com.evlelor.video.adapter;

import android.app.Activity;

import com.norbelor.nativelib.AdPlacement;

import java.util.ArrayList;

public class NoAdAnyListAdapter extends AnyListAdapter {
    private static final String TAG = NoAdAnyListAdapter.class.getName();

    public NoAdAnyListAdapter(Activity activity) {
        super(activity, false, null, null, -1);
    }

    @Override
    public ArrayList<AdPlacement> getAdPlacements(int position) {
        return null;
    }
}
