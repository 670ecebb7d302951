/*
 * Runs PriorityTask work on four daemon threads that draw from a priority queue; execute wraps a
 * plain Runnable in a PriorityTask and enqueues it.
 */
package app.account.util;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.account.PriorityTask;

/**
 * The SDK's background workers: queued tasks run by priority, then in the order they were queued. There is one, the
 * one PriorityTask queues on.
 */
public class TaskExecutor {

    /**
     * The queue is unbounded, so the pool never grows past its four core threads and the 30-second
     * keep-alive never applies to them; daemon threads don't keep the process alive.
     */
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(), runnable -> {
                Thread thread = new Thread(runnable, "sdk-task");
                thread.setDaemon(true);
                return thread;
            });

    public static TaskExecutor getInstance() {
        return PriorityTask.executor;
    }

    public void start() {
        // Optional: without it, core threads start one by one as tasks arrive.
        pool.prestartAllCoreThreads();
    }

    public void submit(PriorityTask task) {
        pool.execute(task);
    }

    public void execute(final Runnable runnable) {
        new PriorityTask() {
            @Override
            public void run() {
                runnable.run();
            }
        }.enqueue();
    }
}
