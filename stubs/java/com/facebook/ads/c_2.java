// Stand-in for the Facebook Audience Network SDK (not served here; its names are the obfuscated ones the app calls): loads answer on the main looper; an empty placement id fails with error code 1001, any other loads an ad whose texts come from the id.
package com.facebook.ads;

/**
 * An ad error; a() is its code.
 */
public class c_2 {
    public static final int NO_FILL = 1001;
    private final int code;

    public c_2(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
