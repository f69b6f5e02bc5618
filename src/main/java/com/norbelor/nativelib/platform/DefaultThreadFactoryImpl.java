/*
 * Runs tasks for native code on Java threads in three ways. startDaemon uses a named daemon
 * thread. startBackground uses a fresh thread at background priority with a counter-based name.
 * startFromPool queues tasks on one shared single-thread executor, so pooled tasks run one at a
 * time in submission order. The factory itself is a lazily created singleton.
 */
package com.norbelor.nativelib.platform;

import android.os.Process;
import android.util.Log;

import com.norbelor.nativelib.Constants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("unused")
public class DefaultThreadFactoryImpl extends PlatformThreadFactory {
    private static final String TAG = "DefaultThreadFactory";

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class SingletonHolder {
        private static DefaultThreadFactoryImpl INSTANCE = new DefaultThreadFactoryImpl();
    }

    public static PlatformThreadFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Static and shared by all callers. Its one worker is named TAG, and its queue is unbounded,
     * so submissions never block.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, TAG);
        }
    });
    private AtomicInteger mThreadIndex = new AtomicInteger(0);

    private DefaultThreadFactoryImpl() {}

    @Override
    public void startDaemon(String name, final AsyncTask task) {
        if (Constants.isDebugLoggingEnabled()) {
            Log.d(TAG, "Starting daemon " + name + "...");
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Daemon thread started: " + Thread.currentThread().getName());

                // finally logs the stop even when the task throws; the exception still ends the
                // thread.
                try {
                    task.execute();
                } finally {
                    Log.i(TAG, "Daemon thread stopped: " + Thread.currentThread().getName());
                }
            }
        });

        // A null name keeps the thread's default name.
        if (name != null) {
            thread.setName(name);
        }

        // Daemon status means this thread does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void startBackground(String name, final AsyncTask task) {
        // The passed name is ignored. The counter starts at 0, so the first thread is "CPP thread
        // #1".
        name = "CPP thread #" + mThreadIndex.incrementAndGet();

        if (Constants.isDebugLoggingEnabled()) {
            Log.d(TAG, "Starting background " + name + "...");
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Run background threads at background priority
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Log.i(TAG, "Started " + Thread.currentThread().getName());

                try {
                    task.execute();
                } finally {
                    Log.i(TAG, "Stopped " + Thread.currentThread().getName());
                }
            }
        });

        thread.setName(name);
        thread.start();
    }

    @Override
    public void startFromPool(final AsyncTask task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }
}
