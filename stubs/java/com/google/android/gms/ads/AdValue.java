// Stand-in for Google Mobile Ads' AdValue: the paid-event value, taken from stubs/ads.json.
package com.google.android.gms.ads;

import com.google.gson.JsonObject;

public class AdValue {

    public @interface PrecisionType {
        int UNKNOWN = 0;
    }

    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    // The value of one impression of the given ad unit: its entry in "valueMicros", or "default".
    public static AdValue forAdUnit(String adUnitId) {
        JsonObject data = MobileAds.standInData();
        JsonObject micros = data.getAsJsonObject("valueMicros");
        String key = micros.has(adUnitId) ? adUnitId : "default";
        return new AdValue(data.get("precisionType").getAsInt(), data.get("currencyCode").getAsString(),
                micros.get(key).getAsLong());
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
