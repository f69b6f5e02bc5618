// Stand-in for the video player library (not served here): one android.media.MediaPlayer shared by the players, their states, screens and progress.
package media.player.core;

/**
 * The players on screen: the one in the layout and, over it, the fullscreen one.
 */
public final class PlayerStack {
    private static PlayerController first;
    private static PlayerController fullscreen;

    public static PlayerController getCurrent() {
        return fullscreen != null ? fullscreen : first;
    }

    public static PlayerController getFirst() {
        return first;
    }

    public static void setFirst(PlayerController player) {
        first = player;
    }

    public static PlayerController getFullscreen() {
        return fullscreen;
    }

    public static void setFullscreen(PlayerController player) {
        fullscreen = player;
    }
}
