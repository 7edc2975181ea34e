/*
 * Casts four positional arguments and forwards them to onSubscribe; the Boolean and Integer stay
 * boxed, so nulls pass through.
 */
package com.garlavia;

public abstract class SubscribeCallback implements Callback {
    @Override
    public void onFinished(Object... args) {
        onSubscribe((Boolean) args[0], (Integer) args[1], (String) args[2], (String) args[3]);
    }

    public abstract void onSubscribe(Boolean result, Integer secondsToExpiration, String orderId, String productId);
}
