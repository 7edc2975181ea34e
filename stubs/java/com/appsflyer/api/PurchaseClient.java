// Stand-in for the AppsFlyer purchase connector (com.appsflyer.api.PurchaseClient): records its settings;
// the client that starts observing transactions is kept in a public static field that tests read.
package com.appsflyer.api;

import android.content.Context;

public class PurchaseClient {
    public static PurchaseClient observing;

    public final Store store;
    public final boolean autoLogInApps;
    public final boolean logSubscriptions;

    private PurchaseClient(Store store, boolean autoLogInApps, boolean logSubscriptions) {
        this.store = store;
        this.autoLogInApps = autoLogInApps;
        this.logSubscriptions = logSubscriptions;
    }

    public void startObservingTransactions() {
        observing = this;
    }

    public static class Builder {
        private final Store store;
        private boolean autoLogInApps;
        private boolean logSubscriptions;

        public Builder(Context context, Store store) {
            this.store = store;
        }

        public Builder autoLogInApps(boolean enabled) {
            autoLogInApps = enabled;
            return this;
        }

        public Builder logSubscriptions(boolean enabled) {
            logSubscriptions = enabled;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(store, autoLogInApps, logSubscriptions);
        }
    }
}
