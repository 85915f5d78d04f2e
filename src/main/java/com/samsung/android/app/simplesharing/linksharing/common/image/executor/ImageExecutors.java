/*
 * Owns the fixed thread pools that image and content work runs on. getExecutor returns the
 * two-thread pool for HIGH and the three-thread pool for anything else. getDecodeExecutor returns
 * a separate two-thread pool. The pools are created with the single instance and are never shut
 * down. Their threads are daemons that set their own Android priority before running each task.
 */
package com.samsung.android.app.simplesharing.linksharing.common.image.executor;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background pools for loading and decoding images and content: one pool per priority
 * and one for decoding, each of background threads, created once.
 */
public class ImageExecutors {

    private static final ImageExecutors INSTANCE = new ImageExecutors();

    private final ExecutorService highExecutor = Executors.newFixedThreadPool(2, factory("image-high", Process.THREAD_PRIORITY_DEFAULT));
    private final ExecutorService normalExecutor = Executors.newFixedThreadPool(3, factory("image", Process.THREAD_PRIORITY_BACKGROUND));
    private final ExecutorService decodeExecutor = Executors.newFixedThreadPool(2, factory("image-decode", Process.THREAD_PRIORITY_BACKGROUND));

    /**
     * Protected so that a subclass can exist. Each constructed instance starts three pools of its
     * own.
     */
    protected ImageExecutors() {
    }

    /**
     * This is static, so ImageTaskExecutor.getInstance() resolves here as well and returns this
     * same instance and its pools.
     */
    public static ImageExecutors getInstance() {
        return INSTANCE;
    }

    public Executor getExecutor() {
        return getExecutor(ExecutorPriority.NORMAL);
    }

    public Executor getExecutor(ExecutorPriority priority) {
        // Any priority other than HIGH, null included, goes to the normal pool.
        return priority == ExecutorPriority.HIGH ? highExecutor : normalExecutor;
    }

    public Executor getDecodeExecutor() {
        return decodeExecutor;
    }

    private static ThreadFactory factory(final String name, final int priority) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // setThreadPriority applies to the calling thread, so it must run inside
                        // the new thread; newThread itself runs on the pool's calling thread.
                        Process.setThreadPriority(priority);
                        r.run();
                    }
                }, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
