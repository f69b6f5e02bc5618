// Stand-in for the video player library (not served here), under the names the app calls it by.
package c.a.a;

import android.view.View;

/**
 * The media manager: b is the shared display view, which moves from player to player.
 */
public final class a_2 {
    public static View b;
}
