// Stand-in for the Facebook Audience Network SDK (not served here): loads answer on the main looper; an empty placement id fails with error code 1001, any other loads an ad whose texts come from the id.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/**
 * The AdChoices mark of a native ad.
 */
public class AdChoicesView extends TextView {
    /**
     * The ad and the expandable flag are ignored, whereas the SDK's view uses them to show the
     * ad's AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
