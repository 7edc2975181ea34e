// Stand-in for Play Billing's SkuDetails: one entry of stubs/billing-catalogue.json.
package com.android.billingclient.api;

import com.google.gson.JsonObject;

public class SkuDetails {

    private final JsonObject json;

    SkuDetails(JsonObject json) {
        this.json = json;
    }

    /**
     * A missing key throws in these getters; Play Billing's SkuDetails returns an empty string or
     * 0 instead.
     */
    public String getSku() {
        return json.get("productId").getAsString();
    }

    public String getType() {
        return json.get("type").getAsString();
    }

    public String getPrice() {
        return json.get("price").getAsString();
    }

    public long getPriceAmountMicros() {
        return json.get("price_amount_micros").getAsLong();
    }

    public String getPriceCurrencyCode() {
        return json.get("price_currency_code").getAsString();
    }

    public String getTitle() {
        return json.get("title").getAsString();
    }

    public String getDescription() {
        return json.get("description").getAsString();
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
