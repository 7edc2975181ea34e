/*
 * Receives the billing outcome: the completed Purchase on success, or a failure notice with no
 * argument.
 */
package com.garlavia;

import com.android.billingclient.api.Purchase;

public interface PurchaseListener {
    void onPurchaseDone(Purchase purchase);

    void onPurchaseFail();
}
