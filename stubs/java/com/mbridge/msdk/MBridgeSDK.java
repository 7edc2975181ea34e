// Stand-in for Mintegral's MBridgeSDK: records the consent and do-not-track status it is given.
package com.mbridge.msdk;

import android.content.Context;

public class MBridgeSDK {

    public Integer consentStatus;
    public Boolean doNotTrackStatus;

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }

    public void setDoNotTrackStatus(boolean status) {
        doNotTrackStatus = status;
    }
}
