/*
 * execute, submit and run all hand a task to one shared cached thread pool, which creates threads
 * as needed and reuses idle ones. Tasks may therefore run in parallel and in any order.
 */
package com.dorderex.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs BackgroundTasks on a worker pool.
 */
public final class BackgroundTasks {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private BackgroundTasks() {
    }

    public static void execute(BackgroundTask task) {
        EXECUTOR.execute(task);
    }

    public static void submit(BackgroundTask task) {
        execute(task);
    }

    public static void run(BackgroundTask task) {
        execute(task);
    }

    /**
     * The work of a task: subclasses override run() or execute().
     */
    public abstract static class BackgroundTask implements Runnable {

        final String id;
        final String serial;

        public BackgroundTask(String id, String serial) {
            this.id = id;
            this.serial = serial;
        }

        /**
         * Delegates to execute, whose default body does nothing, so a subclass must override one
         * of the two for the task to do anything.
         */
        @Override
        public void run() {
            execute();
        }

        public void execute() {
        }
    }
}
