/*
 * Interface that extends java.util.Queue and adds no methods.
 */
package com.dorderex.app;

import java.util.Queue;

public interface QueueType<E> extends Queue<E> {
}
