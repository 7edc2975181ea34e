/*
 * Adapts the generic Callback to a typed handler by casting onFinished's first argument to a list
 * of GoogleBillingSubscriptionItemStatus entries.
 */
package com.garlavia;

import java.util.ArrayList;

public abstract class GetSubscriptionItemsStatusCallback implements Callback {
    public abstract void onGetSubscriptionItemsStatus(ArrayList<GoogleBillingSubscriptionItemStatus> statusList);

    @Override
    public void onFinished(Object... data) {
        onGetSubscriptionItemsStatus((ArrayList<GoogleBillingSubscriptionItemStatus>) data[0]);
    }
}
