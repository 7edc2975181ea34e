/*
 * Turns one permission's grant result into a single callback on IPermissionRequestCallbacks when
 * run. The constructor stores the permission, its result and the ask-again flag, and run picks the
 * granted, denied, or denied-and-don't-ask-again callback from them.
 */
package com.unity3d.player.permission;

import android.content.pm.PackageManager;

import com.unity3d.player.IPermissionRequestCallbacks;

class PermissionCallbackRunner implements Runnable {
    private boolean canAskAgain;
    private IPermissionRequestCallbacks callbacks;
    private String permission;
    private int grantResult;

    PermissionCallbackRunner(PermissionRequester requester, IPermissionRequestCallbacks callbacks, String permission, int grantResult, boolean canAskAgain) {
        this.callbacks = callbacks;
        this.permission = permission;
        this.grantResult = grantResult;
        this.canAskAgain = canAskAgain;
    }

    @Override
    public void run() {
        int result = this.grantResult;
        // A result other than PERMISSION_DENIED or PERMISSION_GRANTED fires no callback at all.
        if (result == PackageManager.PERMISSION_DENIED) {
            // When canAskAgain is false, the denial goes to the don't-ask-again callback instead.
            if (this.canAskAgain) {
                this.callbacks.onPermissionDenied(this.permission);
            } else {
                this.callbacks.onPermissionDeniedAndDontAskAgain(this.permission);
            }
        } else if (result == PackageManager.PERMISSION_GRANTED) {
            this.callbacks.onPermissionGranted(this.permission);
        }
    }
}
