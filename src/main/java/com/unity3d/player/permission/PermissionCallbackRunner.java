package com.unity3d.player.permission;

import com.unity3d.player.IPermissionRequestCallbacks;

class PermissionCallbackRunner implements Runnable {
    private boolean canAskAgain;
    private IPermissionRequestCallbacks callbacks;
    private String permission;
    private int resultCode;

    PermissionCallbackRunner(PermissionRequester requester, IPermissionRequestCallbacks callbacks, String permission, int resultCode, boolean canAskAgain) {
        this.callbacks = callbacks;
        this.permission = permission;
        this.resultCode = resultCode;
        this.canAskAgain = canAskAgain;
    }

    @Override
    public void run() {
        // -1 means denied, 0 means granted
        int result = this.resultCode;
        if (result == -1) {
            if (this.canAskAgain) {
                this.callbacks.onPermissionDenied(this.permission);
            } else {
                this.callbacks.onPermissionDeniedAndDontAskAgain(this.permission);
            }
        } else if (result == 0) {
            this.callbacks.onPermissionGranted(this.permission);
        }
    }
}
