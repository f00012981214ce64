/*
 * Runs tasks on one shared, eagerly created cached thread pool, which reuses idle threads and
 * starts new ones without limit when all are busy.
 */
package com.tg.transparent.repairing.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultThreadPool {

    private static final DefaultThreadPool instance = new DefaultThreadPool();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static DefaultThreadPool getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
