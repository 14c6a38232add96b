package com.velrorex.oversea.sdk.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the SDK's background tasks. The pool grows as needed, because some tasks sleep for
 * minutes (retries, delayed reports) and must not hold up the others.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Daemon threads, so a pending retry does not keep the process alive.
            Thread thread = new Thread(r, "ema-sdk-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadPoolManager() {
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void addTask(Runnable r) {
        executor.execute(r);
    }
}
