/*
 * OkHttp interceptor that stamps every outgoing request with a shared, changeable set of headers.
 * Headers added with addHeader apply to every request intercepted afterwards, and getInstance
 * lazily creates the single instance.
 */
package com.dorderex.app;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HeaderInterceptor
implements Interceptor{
    private static HeaderInterceptor instance;

    public static HeaderInterceptor getInstance() {
        if (instance == null) {
            instance = new HeaderInterceptor();
        }
        return instance;
    }

    /**
     * A concurrent map lets addHeader run while requests are being intercepted on OkHttp threads
     * without a ConcurrentModificationException during iteration.
     */
    private ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();

    public final void addHeader(String key, String value) {
        // Adding an existing key replaces its value for later requests.
        this.headers.put(key, value);
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        for (String key : this.headers.keySet()) {
            // header replaces any value the request already has under that name rather than adding
            // a second one.
            requestBuilder.header(key, this.headers.get(key));
        }
        return chain.proceed(requestBuilder.build());
    }
}
