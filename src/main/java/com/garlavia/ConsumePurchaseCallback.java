/*
 * Adapts the generic Callback to a typed onConsumePurchase by casting the first argument to
 * Boolean.
 */
package com.garlavia;

public abstract class ConsumePurchaseCallback implements Callback {
	
	public abstract void onConsumePurchase(Boolean result);

	@Override
	public void onFinished(Object... args) {
		onConsumePurchase((Boolean)args[0]);
	}
	
}
