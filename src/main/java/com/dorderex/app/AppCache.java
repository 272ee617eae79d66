/*
 * Installs the process-wide HttpResponseCache in the "http" folder of the app's cache directory.
 */
package com.dorderex.app;

import android.content.Context;
import android.net.http.HttpResponseCache;

import java.io.File;
import java.io.IOException;

/**
 * Installs the HTTP response cache that the app's plain URL connections use.
 */
public final class AppCache {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private AppCache() {
    }

    /**
     * Must run before the first connection for those requests to use the cache, and it throws
     * IOException when installation fails.
     */
    public static void initialize(Context context) throws IOException {
        HttpResponseCache.install(new File(context.getCacheDir(), "http"), CACHE_SIZE);
    }
}
