/*
 * Holds one shared thread pool as an enum singleton; callers pass work to INSTANCE.execute, which
 * hands each runnable to the pool backed by a FIFO LinkedBlockingQueue.
 */
package com.zaltanex.gamesdk.api;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum TaskExecutor {

    INSTANCE;

    private BlockingQueue<Runnable> queue;
    private ThreadPoolExecutor executor;

    TaskExecutor() {
        queue = new LinkedBlockingQueue<>();
        executor = new ThreadPoolExecutor(3, 5, 60, TimeUnit.SECONDS, queue);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
