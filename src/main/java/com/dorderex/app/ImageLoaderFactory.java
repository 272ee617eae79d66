/*
 * Builds ThreadFactory objects for the image loader; each factory numbers its threads from 1 and
 * gives them all one fixed priority.
 */
package com.dorderex.app;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the image loader's threads.
 */
final class ImageLoaderFactory {

    private ImageLoaderFactory() {
    }

    static ThreadFactory createThreadFactory(final int priority, final String namePrefix) {
        // Each factory has its own counter, so two factories with one prefix both name their
        // threads prefix1, prefix2 and so on.
        final AtomicInteger count = new AtomicInteger(1);
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, namePrefix + count.getAndIncrement());
                thread.setDaemon(false);
                thread.setPriority(priority);
                return thread;
            }
        };
    }
}
