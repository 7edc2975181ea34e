// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfigException).
package com.google.firebase.remoteconfig;

/**
 * Extends Exception directly; Firebase's extends FirebaseException.
 */
public class FirebaseRemoteConfigException extends Exception {
    private final Code code;

    public FirebaseRemoteConfigException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }

    public enum Code {
        UNKNOWN,
        CONFIG_UPDATE_STREAM_ERROR
    }
}
