// Stand-in for AppLovin's AppLovinPrivacySettings: records the consent it is given.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    public static Boolean hasUserConsent;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.hasUserConsent = hasUserConsent;
    }
}
