// Stand-in for the Google Mobile Ads SDK (not served here): loads answer on the main looper; an empty ad unit id fails with error code 3, any other loads an ad whose texts come from the id.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
