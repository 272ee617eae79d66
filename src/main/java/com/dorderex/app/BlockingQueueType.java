/*
 * Interface that joins QueueType with java.util.concurrent.BlockingQueue and adds no methods of
 * its own.
 */
package com.dorderex.app;

import java.util.concurrent.BlockingQueue;

public interface BlockingQueueType<E> extends QueueType<E>, BlockingQueue<E> {
}
