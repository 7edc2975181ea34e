/*
 * Records whether one subscription product is active and how many seconds remain before it
 * expires; the product id is fixed, while the two package-private setters let only code in this
 * package change the state that the public getters read.
 */
package com.garlavia;

public class GoogleBillingSubscriptionItemStatus {
    private String productId;
    private boolean active;
    private int secondsToExpiration;

    public GoogleBillingSubscriptionItemStatus(String productId, boolean active, int secondsToExpiration) {
        this.productId = productId;
        this.active = active;
        this.secondsToExpiration = secondsToExpiration;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isActive() {
        return active;
    }

    public int getSecondsToExpiration() {
        return secondsToExpiration;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    void setSecondsToExpiration(int secondsToExpiration) {
        this.secondsToExpiration = secondsToExpiration;
    }
}
