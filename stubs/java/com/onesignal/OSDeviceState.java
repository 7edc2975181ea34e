// Stand-in for the OneSignal SDK (com.onesignal.OSDeviceState): the user id is null until the app id is set.
package com.onesignal;

public class OSDeviceState {
    private final String userId;

    OSDeviceState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
