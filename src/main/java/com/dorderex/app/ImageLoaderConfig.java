/*
 * Collects image-loading settings into an immutable object. Callers fill a Builder through its
 * public fields or its two chained setters, and build() hands the Builder to the private
 * constructor, which copies the values across. Construction also takes Resources from the
 * Builder's application context and wraps the one cacheWrapper in both a ReadOnlyCache and a
 * WriteOnlyCache. It also passes the debug flag to Logger.
 */
package com.dorderex.app;

import android.content.Context;
import android.content.res.Resources;

import java.util.concurrent.Executor;

public final class ImageLoaderConfig {
    final Resources resources;
    final int maxImageWidth;
    final int maxImageHeight;
    final int maxImageWidthForDisk;
    final int maxImageHeightForDisk;
    final Dispatcher diskCache;
    final Executor taskExecutor;
    final Executor taskExecutorForCachedImages;
    final int threadPoolSize;
    final int threadPriority;
    final int tasksProcessingType;
    final MemoryCache memoryCache;
    final Settings2 imageDecoder;
    final ImageDisplayer displayer;
    final Configurable cacheWrapper;
    final Settings2 logger;
    final boolean enableLogging;
    final boolean writeLogs;
    final Configurable readOnlyCache;
    final Configurable writeOnlyCache;

    private ImageLoaderConfig(Builder builder) {
        // Only the Resources of the application context stored by the Builder are kept, not the
        // Context the caller passed in.
        resources = builder.context.getResources();
        maxImageWidth = builder.maxImageWidth;
        maxImageHeight = builder.maxImageHeight;
        maxImageWidthForDisk = builder.maxImageWidthForDisk;
        maxImageHeightForDisk = builder.maxImageHeightForDisk;
        diskCache = builder.diskCache;
        taskExecutor = builder.taskExecutor;
        taskExecutorForCachedImages = builder.taskExecutorForCachedImages;
        threadPoolSize = builder.threadPoolSize;
        threadPriority = builder.threadPriority;
        tasksProcessingType = builder.tasksProcessingType;
        memoryCache = builder.memoryCache;
        imageDecoder = builder.imageDecoder;
        displayer = builder.displayer;
        cacheWrapper = builder.cacheWrapper;
        logger = builder.logger;
        enableLogging = builder.enableLogging;
        writeLogs = builder.writeLogs;
        // Both wrappers share the same cacheWrapper. With the Builder default of null, they wrap
        // null rather than failing here.
        readOnlyCache = new ReadOnlyCache(cacheWrapper);
        writeOnlyCache = new WriteOnlyCache(cacheWrapper);
        // The Builder's flag goes to the static Logger.setDebugEnabled, so building a config has
        // an effect beyond this object.
        Logger.setDebugEnabled(builder.debugEnabled);
    }

    /**
     * Keeps the shared cacheWrapper handed over by the config constructor.
     */
    static final class WriteOnlyCache implements Configurable {
        private final Configurable wrappedCache;

        public WriteOnlyCache(Configurable toWrap) {
            this.wrappedCache = toWrap;
        }
    }

    static final class ReadOnlyCache implements Configurable {
        private final Configurable wrappedCache;

        public ReadOnlyCache(Configurable toWrap) {
            this.wrappedCache = toWrap;
        }
    }

    /**
     * Unset values keep these defaults: three threads at priority 3, zero image sizes, logging
     * off, and null executors, caches, decoder and displayer. Most fields are public and set
     * directly; only threadPoolSize and memoryCache have chained setters.
     */
    public static final class Builder
    {
        public static final int DEFAULT_TASKS_PROCESSING_TYPE = StateKind.DEFAULT_TYPE;
        public Settings2 logger;
        /**
         * The size limits and diskCache are private and have no setters, so only code in this
         * class can change their defaults.
         */
        private int maxImageWidth = 0;
        private int maxImageHeight = 0;
        private int maxImageWidthForDisk = 0;
        private int maxImageHeightForDisk = 0;
        private Dispatcher diskCache = null;
        public Executor taskExecutor = null;
        public Executor taskExecutorForCachedImages = null;
        public boolean enableLogging = false;
        public boolean writeLogs = false;
        public int threadPoolSize = 3;
        public int threadPriority = 3;
        public boolean customFlag = false;
        public int tasksProcessingType = DEFAULT_TASKS_PROCESSING_TYPE;
        public int diskCacheSize = 0;
        public long diskCacheExpireSeconds = 0;
        public int memoryCacheSize = 0;
        public Settings2 imageDecoder = null;
        public MemoryCache memoryCache = null;
        public Configurable imageDownloader = null;
        public Configurable cacheWrapper = null;
        public ImageDisplayer displayer = null;
        public boolean debugEnabled = false;
        public Context context;

        public Builder(Context context) {
            // Stores the application context, so the Builder does not hold the Activity passed in.
            // A null context throws here.
            this.context = context.getApplicationContext();
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder memoryCache(MemoryCache memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        /**
         * Each call makes a new config from the Builder's current values, so the Builder can be
         * changed and built again.
         */
        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
