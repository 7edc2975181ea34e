/*
 * Receives a success flag and a map of SkuDetails keyed by string after a product query.
 */
package com.garlavia;

import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;

public interface QueryProductDetailCallback {
    void onDone(boolean success, HashMap<String, SkuDetails> map);
}
