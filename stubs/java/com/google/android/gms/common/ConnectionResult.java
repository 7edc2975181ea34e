// Stand-in for Google Play services' ConnectionResult (legacy GoogleApiClient sign-in used by PluginActivity).
package com.google.android.gms.common;

import android.app.Activity;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    // The stand-in offers no resolution screen: a failed sign-in is final.
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        throw new IllegalStateException("no resolution for error " + errorCode);
    }
}
