package com.dorderex.app;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the executors, the URI per view id, the per-URI locks and the pause flags used for image loading.
 */
 final class ImageLoadEngine{
	/**
	 * Wrapped by synchronizedMap, so each single call is synchronized. Iterating still needs a
	 * manual synchronized block on the map.
	 */
	private final Map<Integer, String> uriByViewId = Collections.synchronizedMap(new HashMap<Integer, String>());
	/**
	 * WeakHashMap drops an entry once its URI key string is otherwise unreachable. It is not
	 * synchronized, so access needs outside locking.
	 */
	private final Map<String, ReentrantLock> uriLocks = new WeakHashMap<String, ReentrantLock>();

	private final AtomicBoolean paused = new AtomicBoolean(false);
	private final AtomicBoolean networkDenied = new AtomicBoolean(false);
	private final AtomicBoolean pausedOnScroll = new AtomicBoolean(false);

	private final Object pauseLock = new Object();

	final ImageLoaderConfig configuration;

	private Executor taskExecutor;
	private Executor taskExecutorForCachedImages;
	private Executor taskDistributor;

	ImageLoadEngine(ImageLoaderConfig configuration){
		this.configuration = configuration;

		taskExecutor = configuration.taskExecutor;
		taskExecutorForCachedImages = configuration.taskExecutorForCachedImages;
		// Unlike the two executors taken from the configuration, the distributor is a cached pool
		// built here. Its factory gets the normal priority and the name prefix "uil-pool-d-".
		taskDistributor = Executors.newCachedThreadPool(ImageLoaderFactory.createThreadFactory(
				Thread.NORM_PRIORITY, "uil-pool-d-"));
	}

}
