/*
 * Adapts the generic Callback to a typed handler by casting onFinished's first argument to a list
 * of purchased-item JSON objects.
 */
package com.garlavia;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class GetPurchasedItemsCallback implements Callback {
    public abstract void onGetPurchasedItems(ArrayList<JSONObject> items);

    @Override
    public void onFinished(Object... data) {
        onGetPurchasedItems((ArrayList<JSONObject>) data[0]);
    }
}
