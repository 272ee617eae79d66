/*
 * Final queue whose offer and remove hand the work to LinkedQueueBase's insertItem and removeItem
 * and return their results.
 */
package com.dorderex.app;

public final class SimpleQueue<T> extends LinkedQueueBase<T> {
	@Override
	public final boolean offer(T item) {
		return super.insertItem(item);
	}

	@Override
	public final T remove() {
		return super.removeItem();
	}
}
