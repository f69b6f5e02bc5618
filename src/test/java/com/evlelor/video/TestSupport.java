package com.evlelor.video;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import contentserver.ContentServer;

import org.junit.BeforeClass;

import java.io.File;
import java.net.BindException;
import java.util.concurrent.Callable;

/**
 * Runs the content server stand-in for the tests and waits for answers that come back through the
 * main looper.
 */
public abstract class TestSupport {
    protected static ContentServer server;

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
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
