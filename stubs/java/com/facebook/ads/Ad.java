// Stand-in for the Facebook Audience Network SDK (not served here): loads answer on the main looper; an empty placement id fails with error code 1001, any other loads an ad whose texts come from the id.
package com.facebook.ads;

/**
 * An ad.
 */
public interface Ad {
}
