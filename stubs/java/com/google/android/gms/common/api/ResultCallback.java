// Stand-in for Google Play services' ResultCallback (receives the legacy Google+ people query results).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
