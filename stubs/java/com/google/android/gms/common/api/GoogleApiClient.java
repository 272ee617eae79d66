package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for the Play services class GoogleApiClient (the Play services program and host are not
 * here): a client that connects and disconnects at once and serves no query.
 */
public class GoogleApiClient {
    private boolean connected;

    GoogleApiClient() {
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Collects the services of a client to be built.
     */
    public static final class Builder {

        public Builder(Context context) {
        }

        /**
         * The api is dropped; the real builder adds it to the client.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
