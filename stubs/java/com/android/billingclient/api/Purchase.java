// Stand-in for Play Billing's Purchase: made by the stand-in BillingClient for a paid billing flow.
package com.android.billingclient.api;

public class Purchase {

    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    final String skuType;
    private final String orderId;
    private final String purchaseToken;
    private final String originalJson;
    private final String signature;
    boolean acknowledged = false;

    Purchase(String skuType, String orderId, String purchaseToken, String originalJson, String signature) {
        this.skuType = skuType;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    /**
     * Always PURCHASED in this stub; Play Billing reads the state from the purchase JSON and can
     * report a pending purchase.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return orderId;
    }
}
