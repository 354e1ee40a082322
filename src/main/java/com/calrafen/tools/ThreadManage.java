/*
 * Runs background Runnables on one lazily created pool of three threads shared by the app; extra
 * tasks wait in the pool's queue, and a null Runnable is ignored.
 */
package com.calrafen.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One small shared thread pool for background work (downloads, uploads).
 */
public class ThreadManage {

    private static ThreadManage sInstance;

    /**
     * Fixed size, so at most three tasks run at once.
     */
    private final ExecutorService mPool = Executors.newFixedThreadPool(3);

    public static synchronized ThreadManage getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadManage();
        }
        return sInstance;
    }

    public void execRunnable(Runnable runnable) {
        if (runnable != null) {
            mPool.execute(runnable);
        }
    }
}
