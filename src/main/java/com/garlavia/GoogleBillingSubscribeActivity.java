/*
 * Hosts a store purchase screen started from a PendingIntent passed in the "pendingIntent" extra,
 * then confirms the returned purchase with the server and checks that the subscription is active.
 * Results go to GoogleBillingController.subscribeCallback, so that field must be set before this
 * activity starts, and each path that calls it also finishes the activity. Purchase data and
 * signature are read from the result Intent extras, not from the billing client listener.
 */
package com.garlavia;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBillingSubscribeActivity extends GarlaviaSdkBaseActivity {
    /**
     * Ties onActivityResult back to the launch in onCreate; results carrying any other request
     * code are ignored.
     */
    private static final int PURCHASE_RESULT_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an initialized SDK the activity closes at once, with no callback.
        if (GarlaviaSdk.isInit == false) {
            finish();
            return;
        }

        boolean isSuccess = false;
        Log.v("GoogleBillingSubscribeActivity");


        Intent intent = getIntent();

        // Retrieve the PendingIntent from the extras
        PendingIntent pendingIntent = intent.getParcelableExtra("pendingIntent");

        if (pendingIntent != null) {
            // Now you have the PendingIntent, you can use it with startIntentSenderForResult
            try {
                // The blank fill-in Intent and zero flags add nothing to the launched intent; the
                // outcome returns to onActivityResult under PURCHASE_RESULT_CODE. isSuccess turns
                // true only if sending did not throw.
                startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_RESULT_CODE, new Intent(), 0, 0, 0);
                isSuccess = true;
            } catch (IntentSender.SendIntentException e) {
                Log.v("startIntentSenderForResult error");
                e.printStackTrace();
            }

        }

        // A missing extra and a failed send both report failure and close the activity.
        if (isSuccess == false) {
            GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("GoogleBillingSubscribeActivity onActivityResult: " + resultCode);

        if (requestCode == PURCHASE_RESULT_CODE) {

            if (data != null) {

                // Retrieve the response code and purchase data from the Intent
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                // Log the responseCode, purchaseData, and dataSignature
                Log.v("responseCode: " + responseCode);
                Log.v("purchaseData: " + purchaseData);
                Log.v("dataSignature: " + dataSignature);

                // Only RESULT_OK goes on to the server check, with the purchase data and signature
                // sent under purchase_complete.
                if (resultCode == RESULT_OK) {
                    try {
                        JSONObject jData = new JSONObject();
                        jData.put("billing_payload", purchaseData);
                        jData.put("billing_signature", dataSignature);

                        API api = new API();
                        api.request("purchase_complete", jData, new APICallback() {
                            @Override
                            public void onFinished(Object... args) {
                                JSONObject jResult = (JSONObject) args[0];

                                try {
                                    boolean result = jResult.getBoolean("result");
                                    // This String resultCode hides the int parameter of the same
                                    // name inside the callback.
                                    String resultCode = jResult.getString("resultCode");
                                    JSONObject jData = jResult.getJSONObject("data");

                                    if (result == true) {
                                        double price = jData.getDouble("price");
                                        String name = jData.getString("name");
                                        String orderId = jData.getString("order_id");
                                        String productId = jData.getString("product_id");

                                        // Subscription
                                        GoogleBillingController.getSubscriptionItemsStatus(GoogleBillingSubscribeActivity.this, new ArrayList<String>() {
                                            {
                                                add(productId);
                                            }
                                        }, new GetSubscriptionItemsStatusCallback() {
                                            @Override
                                            public void onGetSubscriptionItemsStatus(ArrayList<GoogleBillingSubscriptionItemStatus> items) {
                                                if (items != null) {
                                                    for (int i = 0; i < items.size(); i++) {
                                                        if (items.get(i).getProductId().equals(productId)) {
                                                            if (items.get(i).isActive()) {
                                                                int secondsToExp = items.get(i).getSecondsToExpiration();

                                                                ++GarlaviaSdk.userPurchaseCount;
                                                                GoogleBillingController.subscribeCallback.onFinished(true, secondsToExp, orderId, productId);
                                                            } else {
                                                                GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                                                            }

                                                            finish();
                                                            return;
                                                        }
                                                    }

                                                    GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                                                    finish();
                                                } else {
                                                    GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                                                    finish();
                                                }
                                            }
                                        });
                                    } else {
                                        // The server replied with result false, or, in the catch
                                        // below, its reply lacked a required key.
                                        GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                                    finish();
                                }
                            }

                        });

                    } catch (JSONException e) {
                        GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                        finish();
                    }

                } else {
                    // resultCode is RESULT_CANCELED or some other error code
                    GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                    finish();
                }
            } else {
                // data is null, which indicates that the purchase was cancelled
                GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                finish();
            }
        }
    }
}
