// Stand-in for the Facebook SDK (com.facebook.FacebookSdk): records its setting.
package com.facebook;

public class FacebookSdk {
    public static boolean advertiserIDCollectionEnabled;

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIDCollectionEnabled = enabled;
    }
}
