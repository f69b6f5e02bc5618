// Stand-in for the Google Mobile Ads SDK (not served here): loads answer on the main looper; an empty ad unit id fails with error code 3, any other loads an ad whose texts come from the id.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    /**
     * Stays empty, unlike the SDK's view, which shows media.
     */
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
