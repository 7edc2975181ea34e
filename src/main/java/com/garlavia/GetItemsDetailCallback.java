/*
 * Adapts the generic Callback to a typed handler by casting onFinished's first argument to a list
 * of GoogleBillingItem details.
 */
package com.garlavia;

import java.util.ArrayList;

public abstract class GetItemsDetailCallback implements Callback {
    public abstract void onGetItemsDetail(ArrayList<GoogleBillingItem> detailItems);

    @Override
    public void onFinished(Object... data) {
        onGetItemsDetail((ArrayList<GoogleBillingItem>) data[0]);
    }
}
