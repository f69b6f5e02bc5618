// Stand-in for the video player library (not served here): its helpers.
package media.player.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Player helpers: the progress (percent) saved per video id, and the activity behind a context.
 */
public final class PlayerUtils {

    public static void saveProgress(Context context, String videoId, int progress) {
        context.getSharedPreferences("player_progress", Context.MODE_PRIVATE).edit().putInt(String.valueOf(videoId), progress).apply();
    }

    public static int getSavedProgress(Context context, String videoId) {
        return context.getSharedPreferences("player_progress", Context.MODE_PRIVATE).getInt(String.valueOf(videoId), 0);
    }

    public static Activity getActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
