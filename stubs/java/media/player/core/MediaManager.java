// Stand-in for the video player library (not served here): the display that the players share.
package media.player.core;

import android.view.View;

/**
 * The shared display view, which moves from player to player.
 */
public final class MediaManager {
    public static View displayView;
}
