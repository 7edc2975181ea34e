// Stand-in for Vungle's VunglePrivacySettings: records the GDPR and CCPA status it is given.
package com.vungle.ads;

public class VunglePrivacySettings {

    public static Boolean gdprStatus;
    public static String gdprMessageVersion;
    public static Boolean ccpaStatus;

    public static void setGDPRStatus(boolean optIn, String messageVersion) {
        gdprStatus = optIn;
        gdprMessageVersion = messageVersion;
    }

    public static void setCCPAStatus(boolean optIn) {
        ccpaStatus = optIn;
    }
}
