/*
 * insertItem and removeItem both work at the head, so items come out newest first, like a stack.
 * removeItem throws NoSuchElementException on an empty queue.
 */
package com.dorderex.app;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Linked blocking queue whose items are inserted at and removed from the head.
 */
public abstract class LinkedQueueBase<T> extends LinkedBlockingDeque<T> implements BlockingQueueType<T> {

    protected boolean insertItem(T item) {
        return offerFirst(item);
    }

    protected T removeItem() {
        return removeFirst();
    }
}
