/*
 * Each Feed holds a request path, one optional fixed parameter and an ad identity, and builds a
 * new PagedList for every load. fetch adds the page number and the orientation, parses the items
 * through Core.item and reports the added range as a single ListChange to deliver, which the
 * handles route to their observer. Each list is stamped with the generation current when it was
 * made, and responses carrying an older stamp are ignored.
 */
package com.evlelor.video.nativelib;

import com.norbelor.nativelib.ListChange;
import com.norbelor.nativelib.Platform;
import com.norbelor.nativelib.platform.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads one server list page by page and hands each result to its handle's observer on the main
 * thread. Loading again or stopping drops the answers still on their way.
 */
abstract class Feed {
    private final String mPath;
    private final HashMap<String, String> mParameters = new HashMap<>();
    private final byte mAdIdentity;
    /**
     * Incremented by load and stop; a response counts only if its list carries the current value.
     */
    private int mGeneration;
    /**
     * Package-visible so that handles can switch orientation; a new value applies from the next
     * fetch on.
     */
    boolean mLandscape;

    Feed(String path, String key, Object value, byte adIdentity, boolean landscape) {
        this.mPath = path;
        // A null key means no fixed parameter; otherwise the value is sent as text, so id 12
        // becomes "12".
        if (key != null) {
            mParameters.put(key, String.valueOf(value));
        }
        this.mAdIdentity = adIdentity;
        this.mLandscape = landscape;
    }

    abstract void deliver(ArrayList<ListChange> changes, AnyList list);

    void onFirstPage(JSONObject page) {
    }

    void load() {
        // Starts again at page 1 with a fresh list, so items from earlier loads are not carried
        // over.
        fetch(new PagedList(this, ++mGeneration), 1);
    }

    void stop() {
        mGeneration++;
    }

    void fetch(final PagedList list, final int page) {
        // Set before the request and cleared on any response, even a stale one.
        list.mLoading = true;
        HashMap<String, String> parameters = new HashMap<>(mParameters);
        parameters.put("page", String.valueOf(page));
        parameters.put("landscape", String.valueOf(mLandscape));
        Platform.request(false, mPath, parameters, new Platform.ResponseListener() {
            @Override
            public void onResponse(HttpResponse response) {
                list.mLoading = false;
                // A stale response is dropped without calling deliver.
                if (list.mGeneration != mGeneration) {
                    return;
                }
                JSONObject json = Core.json(response);
                // Counted before parsing, so the reported change covers only the items this page
                // added.
                int before = list.count();
                if (json != null) {
                    list.mSuccess = true;
                    list.mPageNo = page;
                    // Without a pages field the current page counts as the last one.
                    list.mPageCount = json.optInt("pages", page);
                    JSONArray items = json.optJSONArray("items");
                    for (int i = 0; items != null && i < items.length(); i++) {
                        ListItem item = Core.item(items.optJSONObject(i), mAdIdentity);
                        if (item != null) {
                            list.mItems.add(item);
                        }
                    }
                    if (page == 1) {
                        onFirstPage(json);
                    }
                }
                // deliver runs even after a failure or an empty page, with an empty change list.
                ArrayList<ListChange> changes = new ArrayList<>();
                if (list.count() > before) {
                    // With 20 items before and 35 after, the change starts at position 20 with a
                    // count of 15.
                    changes.add(new ListChange(before, list.count() - before));
                }
                deliver(changes, list);
            }
        });
    }
}
