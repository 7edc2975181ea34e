// Stand-in for Google Play services' legacy GoogleApiClient (Google+ sign-in used by PluginActivity).
// connect() signs in the account of the system property "googleplus.account.id" (see Plus); an empty id fails.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final ConnectionCallbacks connectionCallbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener failedListener) {
            this.connectionCallbacks = connectionCallbacks;
            this.failedListener = failedListener;
        }

        /**
         * Ignores the API and returns the same builder, so the client only ever runs the sign-in
         * decided by connect.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(connectionCallbacks, failedListener);
        }
    }

    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    private GoogleApiClient(ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener failedListener) {
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }

    public void connect() {
        // Unlike the library, no account on the device is used: the outcome is posted to the main
        // looper and depends only on the "googleplus.account.id" system property. An empty id
        // fails with SIGN_IN_REQUIRED, any other id connects, and onConnected gets a null hint.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                String accountId = System.getProperty("googleplus.account.id", "100000000000000000001");
                if (accountId.isEmpty()) {
                    connected = false;
                    failedListener.onConnectionFailed(new ConnectionResult(CommonStatusCodes.SIGN_IN_REQUIRED));
                } else {
                    connected = true;
                    connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
