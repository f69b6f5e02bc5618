/*
 * Base class for the Robolectric tests. It starts the content server once per class loader and
 * offers waits that drive the main looper until a condition holds. It also provides the list
 * observer, the request log, the offline switch and the view lookups the tests share. Almost every
 * helper goes through waitFor, so each waited-on condition is polled on the test thread between
 * main-looper idles, with a ten-second limit. Server state reaches other sandboxes only through
 * its port, which is why received() asks over HTTP instead of reading a field.
 */
package com.evlelor.video;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlelor.video.nativelib.AnyList;
import com.evlelor.video.nativelib.FeaturedHandle;
import com.evlelor.video.nativelib.VideoListObserver;
import com.norbelor.nativelib.ListChange;
import com.norbelor.nativelib.Platform;
import com.norbelor.nativelib.platform.DefaultEventLooperImpl;
import com.norbelor.nativelib.platform.DefaultHttpImpl;
import com.norbelor.nativelib.platform.DefaultThreadFactoryImpl;
import com.norbelor.nativelib.vendor.FlurryAnalytics;
import com.norbelor.report.EventReporter;

import contentserver.ContentServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

/**
 * Runs the content server stand-in for the tests and waits for answers that come back through the
 * main looper.
 */
public abstract class TestSupport {
    /**
     * Static per class loader, so each Robolectric sandbox sees its own null here even when
     * another sandbox already holds the port. In that case it stays null, and the swallowed
     * BindException below is the only sign.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            try {
                server = new ContentServer(new File("stubs/catalog.json")).start();
            } catch (BindException alreadyRunning) {
                // another sandbox of this run started it
            }
        }
    }

    /**
     * Keeps every list, and its changes, that an observer is given.
     */
    public static class Updates extends VideoListObserver {
        public final List<AnyList> lists = new ArrayList<>();
        public final List<ArrayList<ListChange>> changes = new ArrayList<>();

        /**
         * Both lists grow together, so index i of lists and index i of changes belong to the same
         * callback, and lists.size() counts the callbacks received.
         */
        @Override
        public void onVideosUpdate(ArrayList<ListChange> change, AnyList videos) {
            changes.add(change);
            lists.add(videos);
        }
    }

    /**
     * Waits for the ad configuration that the app's start asks the server for; the lists place
     * their ad slots by it.
     */
    protected static void waitForAdConfiguration() throws Exception {
        waitFor(() -> !EventReporter.getClientId().isEmpty());
    }

    /**
     * Loads the featured list's first page as the main screen does.
     */
    protected static AnyList loadFeatured() throws Exception {
        Updates updates = new Updates();
        FeaturedHandle.create(false, true).start(updates);
        // One callback means the first page has arrived; any later pages would add entries that
        // this helper ignores.
        waitFor(() -> updates.lists.size() == 1);
        return updates.lists.get(0);
    }

    /**
     * What the server has been sent, a line "METHOD path {key=value, ...}" a request, oldest first.
     * Asked over HTTP, since the server may run in another Robolectric sandbox of this run.
     */
    protected static String received() throws IOException, JSONException {
        try (InputStream in = new URL("http://127.0.0.1:" + ContentServer.PORT + "/received").openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token: the JSON array of request lines.
            JSONArray requests = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < requests.length(); i++) {
                text.append(requests.getString(i)).append('\n');
            }
            return text.toString();
        }
    }

    /**
     * Counts non-overlapping occurrences of part. The limit -1 keeps trailing empty pieces, so
     * "a-b-" split on "-" gives ["a","b",""], which is 3 pieces and 2 matches. Pattern.quote makes
     * dots and other regex characters in part literal.
     */
    protected static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /**
     * Takes the network away. The HTTP client is a process-wide singleton that keeps the context it
     * was first made with, an earlier test's here, so it is made again for this test's app.
     */
    protected static void goOffline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Field instance = DefaultHttpImpl.class.getDeclaredField("sInstance");
        // The field must be cleared before getInstance below, or getInstance would hand back the
        // client bound to the earlier app.
        instance.setAccessible(true);
        instance.set(null, null);
        // Re-registers every platform service with this app, so later requests go through the new
        // client, which now sees no active network.
        Platform.init(app, DefaultHttpImpl.getInstance(app), DefaultThreadFactoryImpl.getInstance(),
                DefaultEventLooperImpl.getInstance(), new FlurryAnalytics(app), app.getString(R.string.server_url));
    }

    /**
     * The list of the fragment with this tag.
     */
    protected static RecyclerView list(Activity activity, String fragmentTag) {
        return activity.getFragmentManager().findFragmentByTag(fragmentTag).getView().findViewById(R.id.recycler_view);
    }

    /**
     * Scrolls the list to the position and gives the row shown there.
     */
    protected static View shown(final RecyclerView list, final int position) throws Exception {
        // scrollToPosition only requests a layout, and the holder for the position exists only
        // after the looper has run that layout, hence the wait.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked first on each pass, so one that already holds returns without
        // idling. Otherwise the deadline is checked, the main looper drained, and the thread
        // sleeps 10 ms; fail throws, which ends the loop.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
