// Stand-in for Google Play services' AdvertisingIdClient: the id and limit-ad-tracking flag of stubs/ads.json.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.JsonObject;

public class AdvertisingIdClient {

    /**
     * Reads stubs/ads.json and skips the library's main-thread check and Play services exceptions.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        JsonObject data = MobileAds.standInData();
        return new Info(data.get("advertisingId").getAsString(), data.get("limitAdTracking").getAsBoolean());
    }

    public static final class Info {

        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
