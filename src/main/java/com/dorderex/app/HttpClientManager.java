/*
 * Lazily creates and holds one OkHttp client, which ApiClient uses for backend calls. The first
 * getInstance(context) call builds the client with a disk cache, a header interceptor and a
 * body-level logger. Later calls ignore their context and return the same instance, and the
 * no-argument getInstance returns null until that first call. For the development package the
 * constructor builds the client a second time with an explicit host-name verifier, replacing the
 * first one.
 */
package com.dorderex.app;

import android.content.Context;
import android.util.Log;

import java.io.File;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientManager {
    private final static String TAG = "HttpClientManager";
    private static HttpClientManager instance;
    private Cache cache = null;

    /**
     * 15 × 1024 × 1024 = 15,728,640 bytes, the cap on the disk cache.
     */
    private static long cacheSize =  15L * 1024L * 1024L;
    OkHttpClient httpClient = null;

    private HttpClientManager(Context context) {
        // createCache returns null on failure; OkHttp accepts a null cache and then caches
        // nothing, so the client is still built.
        cache = createCache(context);
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies as well as headers.
        logger.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Application interceptors run in the order added, so the logger sees each request after
        // HeaderInterceptor has changed it.
        httpClient = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(HeaderInterceptor.getInstance())
                .addInterceptor(logger)
                .build();

        // Development builds check host names as OkHttp does by default
        if ("com.dorderex.app.development".equals(context.getApplicationContext().getPackageName())) {
            httpClient = new OkHttpClient.Builder()
                    .cache(cache)
                    .addInterceptor(HeaderInterceptor.getInstance())
                    .hostnameVerifier(
                            new HostnameVerifier() {
                                @Override
                                public boolean verify(String hostname, SSLSession session) {
                                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                                }
                            }
                    )
                    .addInterceptor(logger)
                    .build();
        }
    }

    public static HttpClientManager getInstance(Context context) {
        if (instance == null ) {
            instance = new HttpClientManager(context);
        }

        return instance;
    }

    public static HttpClientManager getInstance()
    {
        return instance;
    }

    private static Cache createCache(Context context) {
        Cache cache = null;
        try {
            // getDir creates the directory in the app's private storage if it is absent.
            File cacheDirectory = context.getDir("dorderex_api_cache", Context.MODE_PRIVATE);

            cache = new Cache(cacheDirectory, cacheSize);
        }
        catch(Exception ex) {
            Log.e(TAG, "Couldn't create http cache because of IO problem.", ex);
        }

        return cache;
    }
}
