package com.norbelor.nativelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.evlelor.video.TestSupport;
import com.norbelor.nativelib.face.FaceDetector;
import com.norbelor.nativelib.platform.AsyncTask;
import com.norbelor.nativelib.platform.DefaultEventLooperImpl;
import com.norbelor.nativelib.platform.DefaultFaceDetector;
import com.norbelor.nativelib.platform.DefaultHttpImpl;
import com.norbelor.nativelib.platform.DefaultThreadFactoryImpl;
import com.norbelor.nativelib.platform.HttpResponse;
import com.norbelor.nativelib.platform.HttpStreamCallback;
import com.norbelor.nativelib.platform.PlatformEventLooper;
import com.norbelor.nativelib.platform.PlatformHttpClient;
import com.norbelor.nativelib.platform.PlatformThreadFactory;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest extends TestSupport {
    /**
     * The extra server in the first test binds port 0 instead, so the system picks a free one.
     */
    private static final String SERVER = "http://127.0.0.1:18089/";
    private final PlatformHttpClient http = DefaultHttpImpl.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Takes alternating keys and values, e.g. map("a", "1", "b", null) gives {a=1, b=null}; the
     * LinkedHashMap keeps insertion order, which "a=1&b=" and the server record "{event=posted,
     * value=1}" depend on.
     */
    private static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void httpClientTalksToAServerOnThisMachine() throws Exception {
        // The last argument names the response header that is read back two lines down.
        HttpResponse get = http.get(SERVER + "video_info", null, map("id", "v01"), new HashSet<>(Collections.singleton("Content-Type")));
        assertEquals(200, get.getCode());
        assertTrue(get.getBody().contains("v01-22.mp4"));
        assertEquals("application/json", get.getHeaders().get("Content-Type"));
        assertEquals(200, http.head(SERVER + "featured", null, null, null).getCode());

        HttpResponse post = http.post(SERVER + "report", null, map("event", "posted", "value", "1"), null);
        assertEquals("ok", post.getBody());
        assertTrue(received().contains("POST report {event=posted, value=1}"));

        // An error status comes back as a normal response carrying the server's body, not as an
        // exception.
        HttpResponse missing = http.get(SERVER + "video_info", null, map("id", "v99"), null);
        assertEquals(404, missing.getCode());
        assertEquals("{\"error\":150}", missing.getBody());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("file content".getBytes("UTF-8"));
        }
        // The last map maps a file path to a part name; an empty name makes the client use the
        // file name without its extension, so "notes.txt" is sent as part "notes".
        HttpResponse upload = http.upload(SERVER + "upload", null, map("field", "value"), map(file.getPath(), ""));
        // The server answers 404 here, but the body still reaches it, so the parts are checked
        // through received().
        assertEquals(404, upload.getCode());
        String uploaded = received();
        assertTrue(uploaded, uploaded.contains("name=\"field\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\nvalue"));
        assertTrue(uploaded.contains("name=\"notes\"; filename=\"" + file.getPath() + "\"\r\nContent-Type: application/octet-stream; charset=utf-8\r\n\r\nfile content"));

        // /moved answers 308 with a Location back to SERVER + "featured", and every other path
        // answers 503, both without a body (length -1); the 200 below shows the redirect was
        // followed across hosts.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            boolean moved = exchange.getRequestURI().getPath().equals("/moved");
            if (moved) {
                exchange.getResponseHeaders().add("Location", SERVER + "featured");
            }
            exchange.sendResponseHeaders(moved ? 308 : 503, -1);
            exchange.close();
        });
        other.start();
        String base = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
        assertEquals(200, http.get(base + "moved", null, null, null).getCode());
        assertEquals(503, http.get(base + "busy", null, null, null).getCode());
        other.stop(0);

        // Nothing listens on port 1, so the connection is refused; this comes back as code 0 with
        // the exception's simple class name as the body, not thrown.
        assertEquals(0, http.get("http://127.0.0.1:1/", null, null, null).getCode());
        assertEquals("ConnectException", http.get("http://127.0.0.1:1/", null, null, null).getBody());
    }

    @Test
    public void downloadGoesThroughATmpFileAndStreamHandsOverChunks() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v01.png");
        assertEquals(200, http.download(SERVER + "img/v01.png", image.getPath(), null).getCode());
        assertTrue(image.length() > 0);
        // Only the absence of a path + ".tmp" file after a finished download is checked here.
        assertFalse(new File(image.getPath() + ".tmp").exists());

        final List<Object> seen = new ArrayList<>();
        // refuse[0] makes onLengthAvailable reject the length and refuse[1] makes cancelled()
        // report true; arrays let the anonymous callback see changes made later in the test.
        final boolean[] refuse = {false, false};
        HttpStreamCallback callback = new HttpStreamCallback() {
            @Override
            public boolean onLengthAvailable(long length) {
                seen.add(length);
                return !refuse[0];
            }

            @Override
            public boolean onDataAvailable(byte[] data, int length) {
                seen.add(length);
                return true;
            }

            @Override
            public boolean cancelled() {
                return refuse[1];
            }

            @Override
            public void onFinish(int code) {
                seen.add("finish " + code);
            }
        };
        http.stream(SERVER + "media/v01-22.mp4", callback, null);
        // The 2048-byte file arrives as one chunk; the length is boxed as a Long and the chunk
        // length as an Integer, so the list matches only with exactly those types in that order.
        assertEquals(Arrays.asList(2048L, 2048, "finish 200"), seen);

        seen.clear();
        refuse[0] = true;
        http.stream(SERVER + "media/v01-22.mp4", callback, null);
        // A rejected length stops the transfer before any data, and onFinish gets -1 instead of
        // the HTTP status.
        assertEquals(Arrays.asList(2048L, "finish -1"), seen);

        seen.clear();
        refuse[0] = false;
        refuse[1] = true;
        http.stream(SERVER + "media/v01-22.mp4", callback, null);
        // cancelled() is consulted before the first chunk is handed over, so no data arrives here
        // either.
        assertEquals(Arrays.asList(2048L, "finish -1"), seen);
    }

    @Test
    public void offlineRequestsAnswerMinusOne() throws Exception {
        goOffline();
        HttpResponse response = DefaultHttpImpl.getInstance(RuntimeEnvironment.getApplication()).get(SERVER + "featured", null, null, null);
        assertEquals(-1, response.getCode());
        assertEquals("Network connection unavailable", response.getBody());
    }

    @Test
    public void parametersAndFileNamesFollowTheirRules() {
        // A null value is written as empty ("b="), a pair with an empty key appends its value
        // alone ("x=1"), and an empty map leaves the URL without a "?".
        assertEquals("http://h/p?a=1&b=", DefaultHttpImpl.appendParameters("http://h/p", map("a", "1", "b", null)));
        assertEquals("http://h/p?x=1", DefaultHttpImpl.appendParameters("http://h/p", map("", "x=1")));
        assertEquals("http://h/p", DefaultHttpImpl.appendParameters("http://h/p", map()));
        // With an empty or null name, the last path segment is taken and only its last extension
        // is dropped, so "data.tar.gz" gives "data.tar"; a given name is returned as it is.
        assertEquals("app", DefaultHttpImpl.getFileName(new AbstractMap.SimpleEntry<>("/sdcard/logs/app.log", "")));
        assertEquals("data.tar", DefaultHttpImpl.getFileName(new AbstractMap.SimpleEntry<>("data.tar.gz", null)));
        assertEquals("given", DefaultHttpImpl.getFileName(new AbstractMap.SimpleEntry<>("/a/b.txt", "given")));
    }

    @Test
    public void looperRunsEachTaskOnceOnTheMainThreadAfterItsDelay() {
        PlatformEventLooper looper = DefaultEventLooperImpl.getInstance();
        final List<String> ran = new ArrayList<>();
        AsyncTask first = new AsyncTask() {
            @Override
            public void execute() {
                ran.add("first " + (Looper.myLooper() == Looper.getMainLooper()));
                throw new IllegalStateException("fails");
            }
        };
        AsyncTask later = new AsyncTask() {
            @Override
            public void execute() {
                ran.add("later");
            }
        };
        AsyncTask cancelled = new AsyncTask() {
            @Override
            public void execute() {
                ran.add("cancelled");
            }
        };
        // first throws on the main looper; idle() returning normally shows the looper keeps that
        // exception from escaping.
        looper.post(first);
        looper.postDelayed(later, 100);
        // Posting later again with delay 0 while it is still pending does not run it early: after
        // idle() only first has run, and later runs once when the clock reaches 100 ms.
        looper.postDelayed(later, 0);
        looper.postDelayed(cancelled, 50);
        // It is cancelled within its 50 ms, so it never runs.
        looper.cancel(cancelled);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("first true"), ran);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("first true", "later"), ran);
        looper.post(first);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ran.size());

        // The task reposts itself 100 ms after each run. Over 250 ms it runs at 0, 100 and 200,
        // the cancel removes the run due at 300, and 300 ms more add nothing, leaving three
        // entries.
        AsyncTask periodic = new AsyncTask() {
            @Override
            public void execute() {
                ran.add("periodic");
                looper.postDelayed(this, 100);
            }
        };
        looper.post(periodic);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        looper.cancel(periodic);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("periodic", "periodic", "periodic"), ran.subList(3, ran.size()));
    }

    @Test
    public void threadsRunTheirTasksAndThePoolOneAtATimeInOrder() throws Exception {
        PlatformThreadFactory threads = DefaultThreadFactoryImpl.getInstance();
        final CountDownLatch done = new CountDownLatch(4);
        // Tasks add entries from several threads, hence the synchronized list.
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        threads.startDaemon("daemon", task(order, "daemon", done));
        threads.startBackground("ignored", task(order, "background", done));
        // pool 1 sleeps 100 ms before recording, so it still precedes pool 2 only if the pool runs
        // one task at a time in submission order.
        threads.startFromPool(new AsyncTask() {
            @Override
            public void execute() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
                order.add("pool 1");
                done.countDown();
            }
        });
        threads.startFromPool(task(order, "pool 2", done));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(order.indexOf("pool 1") < order.indexOf("pool 2"));
        assertTrue(order.contains("daemon") && order.contains("background"));
    }

    private static AsyncTask task(final List<String> order, final String name, final CountDownLatch done) {
        return new AsyncTask() {
            @Override
            public void execute() {
                order.add(name);
                done.countDown();
            }
        };
    }

    @Test
    public void facesAreCountedAndAnUnreadableFileHasNone() throws Exception {
        // A fresh bitmap with nothing drawn, saved as PNG, should give no face; a missing file
        // gives 0 instead of an exception.
        Bitmap plain = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            plain.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(0, DefaultFaceDetector.getInstance().detect(picture.getPath()));
        assertEquals(0, DefaultFaceDetector.getInstance().detect("/no/such/picture.png"));
        assertEquals(0, FaceDetector.detect(plain));
    }

    @Test
    public void destroyCppProxyCallsDestroyAndNeverThrows() {
        final int[] destroyed = {0};
        // destroy exists only on the anonymous class, which implements no interface, yet it runs
        // exactly once.
        DjinniHelper.destroyCppProxy(new Object() {
            public void destroy() {
                destroyed[0]++;
            }
        });
        assertEquals(1, destroyed[0]);
        // null, an object without destroy, and a destroy that throws must all return quietly; an
        // exception that escapes would fail the test.
        DjinniHelper.destroyCppProxy(null);
        DjinniHelper.destroyCppProxy("no destroy method");
        DjinniHelper.destroyCppProxy(new Object() {
            public void destroy() {
                throw new IllegalStateException("fails");
            }
        });
    }
}
