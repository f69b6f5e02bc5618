// Stand-in for the Facebook Audience Network SDK (not served here; its names are the obfuscated ones the app calls): loads answer on the main looper; an empty placement id fails with error code 1001, any other loads an ad whose texts come from the id.
package com.facebook.ads;

import android.content.Context;

/**
 * The native ad under the name the app's ad code uses.
 */
public class j extends NativeAd {
    public j(Context context, String placementId) {
        super(context, placementId);
    }
}
