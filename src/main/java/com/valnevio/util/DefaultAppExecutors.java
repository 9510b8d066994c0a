/*
 * Holds the three executors it is given; the no-argument form supplies its own defaults.
 */
package com.valnevio.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DefaultAppExecutors implements AppExecutors {

    private final Executor diskIO;
    private final Executor networkIO;
    private final Executor mainThread;

    public DefaultAppExecutors(Executor diskIO,
                               Executor networkIO,
                               Executor mainThread) {

        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
    }

    public DefaultAppExecutors() {
        // One disk thread runs disk tasks one at a time in the order they arrive, three threads
        // share network work, and main-thread work goes through a Handler.
        this(Executors.newSingleThreadExecutor(),
             Executors.newFixedThreadPool(3),
             new MainThreadExecutor());
    }

    @Override
    public Executor getDiskIO() {
        return diskIO;
    }

    @Override
    public Executor getNetworkIO() {
        return networkIO;
    }

    @Override
    public Executor getMainThread() {
        return mainThread;
    }

    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            // Posting always queues the runnable, so even a call made on the main thread runs it
            // later rather than inline.
            handler.post(runnable);
        }
    }
}
