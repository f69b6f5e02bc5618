// Stand-in for the Facebook Audience Network SDK (not served here): loads answer on the main looper; an empty placement id fails with error code 1001, any other loads an ad whose texts come from the id.
package com.facebook.ads;

/**
 * An ad error and its code.
 */
public class AdError {
    /**
     * This is an int here, whereas the SDK's NO_FILL is an AdError object.
     */
    public static final int NO_FILL = 1001;
    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
