/*
 * Keeps the app-wide pieces in static fields, so init must run before any other method, since
 * preferences, post and request use them. request hands the HTTP call to the thread pool and then
 * posts the listener call through the event looper. Its callers, such as OauthClientWrapper,
 * YouTubeExtractor and EventReporter, therefore get their answer on the looper's thread and never
 * inside request itself.
 */
package com.norbelor.nativelib;

import android.content.Context;
import android.content.SharedPreferences;

import com.norbelor.nativelib.platform.AsyncTask;
import com.norbelor.nativelib.platform.HttpResponse;
import com.norbelor.nativelib.platform.PlatformAnalytics;
import com.norbelor.nativelib.platform.PlatformEventLooper;
import com.norbelor.nativelib.platform.PlatformHttpClient;
import com.norbelor.nativelib.platform.PlatformThreadFactory;

import java.util.HashMap;

/**
 * The platform pieces the app's start hands in, and the one way the core talks to its server: the
 * request runs off the main thread and its answer is delivered on the main thread.
 */
public final class Platform {
    private static Context sContext;
    private static PlatformHttpClient sHttp;
    private static PlatformThreadFactory sThreads;
    private static PlatformEventLooper sLooper;
    private static PlatformAnalytics sAnalytics;
    private static String sServer;

    public interface ResponseListener {
        void onResponse(HttpResponse response);
    }

    public static void init(Context context, PlatformHttpClient http, PlatformThreadFactory threads,
                            PlatformEventLooper looper, PlatformAnalytics analytics, String server) {
        // The application context is kept instead of the one passed in, so the static field never
        // holds an activity.
        sContext = context.getApplicationContext();
        sHttp = http;
        sThreads = threads;
        sLooper = looper;
        sAnalytics = analytics;
        sServer = server;
    }

    public static String server() {
        return sServer;
    }

    public static PlatformAnalytics analytics() {
        return sAnalytics;
    }

    public static SharedPreferences preferences() {
        return sContext.getSharedPreferences("nativelib", Context.MODE_PRIVATE);
    }

    public static void post(AsyncTask task) {
        sLooper.post(task);
    }

    /**
     * Sends a GET, or a POST with the parameters as a form, to a path on the server.
     */
    public static void request(final boolean post, final String path, final HashMap<String, String> parameters,
                               final ResponseListener listener) {
        // The path is appended as it is, and callers pass paths such as oauth/token, so server
        // must end with a slash.
        final String url = sServer + path;
        sThreads.startFromPool(new AsyncTask() {
            @Override
            public void execute() {
                // Inside the task, post names the boolean parameter, while post(...) below calls
                // the static method; Java keeps variables and methods apart. Headers and required
                // headers are always passed as null.
                final HttpResponse response = post ? sHttp.post(url, null, parameters, null)
                        : sHttp.get(url, null, parameters, null);
                post(new AsyncTask() {
                    @Override
                    public void execute() {
                        listener.onResponse(response);
                    }
                });
            }
        });
    }
}
