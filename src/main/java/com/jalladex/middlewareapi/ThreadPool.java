package com.jalladex.middlewareapi;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the middleware calls off the calling thread. Every instance shares one growing pool of
 * daemon threads, which the enrollment pages also use as the executor of their waiting tasks, so a
 * task that waits on another task's future never starves it.
 */
public class ThreadPool<T> {

    /**
     * Static, so thread names stay unique across all instances.
     */
    private static final AtomicInteger threadCount = new AtomicInteger();

    /**
     * A cached pool reuses idle threads and adds new ones without limit. Daemon threads do not
     * keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread thread = new Thread(runnable, "MWAPI-" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Starts the task on a pool thread; its result or exception comes out of the returned future.
     */
    public @NonNull Future<T> schedule(@NonNull Callable<T> task) {
        return executor.submit(task);
    }

    public static @NonNull Executor getExecutor() {
        return executor;
    }
}
