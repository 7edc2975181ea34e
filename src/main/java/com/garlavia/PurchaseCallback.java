/*
 * Adapts the generic Callback to a typed onPurchase by casting args 0, 1 and 2 as result, order ID
 * and product ID.
 */
package com.garlavia;

abstract public class PurchaseCallback implements Callback {
    @Override
    public void onFinished(Object... args) {
        onPurchase((Boolean)args[0], (String)args[1], (String)args[2]);
    }
    abstract public void onPurchase(Boolean result, String orderId, String productId);
}
