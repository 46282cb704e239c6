/*
 * Keeps one process-wide cached thread pool and runs submitted tasks on it in the background.
 */
package com.bridavia.photorepair.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局后台线程池
 */
public class ThreadHelper {

    private static final ThreadHelper INSTANCE = new ThreadHelper();
    /**
     * A cached pool creates threads as needed and reuses idle ones, so tasks are never queued
     * behind a fixed thread count.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static ThreadHelper getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
