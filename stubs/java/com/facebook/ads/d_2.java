// Stand-in for the Facebook Audience Network SDK (not served here; its names are the obfuscated ones the app calls): loads answer on the main looper; an empty placement id fails with error code 1001, any other loads an ad whose texts come from the id.
package com.facebook.ads;

/**
 * An ad listener: a(ad, error) failed, a(ad) loaded, b(ad) clicked, c(ad) impression logged.
 */
public interface d_2 {
    void a(a_2 ad, c_2 error);

    void a(a_2 ad);

    void b(a_2 ad);

    void c(a_2 ad);
}
