/*
 * Holds connection settings: the application context, so no Activity is retained, and fixed
 * connect and read timeouts of 5000 and 20000.
 */
package com.dorderex.app;

import android.content.Context;

public final class HttpConfig implements Configurable {
    protected final Context context;
    protected final int connectTimeout;
    protected final int readTimeout;

    public HttpConfig(Context context) {
        this.context = context.getApplicationContext();
        this.connectTimeout = 5000;
        this.readTimeout = 20000;
    }
}
