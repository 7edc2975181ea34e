/*
 * Wraps the Play Billing client in static state to list products, buy consumable in-app items and
 * subscriptions, and confirm each completed purchase with the game server. init builds one shared
 * BillingClient whose listener receives every purchase result. purchase and subscribe first store
 * their caller's callback and the chosen SkuDetails in static fields, then launch the billing
 * flow. The listener later reads those fields to decide whether to consume or acknowledge, which
 * server checks to run and which callback to call. Because that state is shared, a new purchase or
 * subscribe call replaces the callback and product of one still in progress. Subscription status
 * comes from the server, not from the billing client.
 */
package com.garlavia;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBillingController {

    /**
     * Set once in init and registered on the client; it handles the results of every billing flow
     * launched through billingClient.
     */
    static PurchasesUpdatedListener purchasesUpdatedListener;
    static BillingClient billingClient;
    /**
     * Product of the flow in progress, set by purchase or subscribe. The listener and
     * callbackPurhcaseFail read its type and the in-app path reads its price, so it must be set
     * before a flow result arrives.
     */
    static SkuDetails currentPurchaseProductDetail;
    /**
     * Stored by purchase; subscribeCallback below is stored by subscribe and is also called from
     * GoogleBillingSubscribeActivity.
     */
    static PurchaseCallback purchaseCallback;
    static SubscribeCallback subscribeCallback;
    /**
     * Optional observer, null-checked before each use, told about completed and failed flows in
     * addition to the per-call callbacks.
     */
    static PurchaseListener purchaseListener;
    /**
     * Set on the first init call and never reset, so later init calls return at once.
     */
    private static boolean isInit = false;

    /**
     * Connects billingClient. A successful setup sweeps up the in-app purchases the user still
     * owns; a lost connection schedules another attempt 500 ms later on a new Timer thread, and
     * this repeats for as long as the service keeps disconnecting.
     */
    private static void startConnect()
    {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                android.util.Log.v("GoogleBillingController", "init: done " + billingResult.getResponseCode());
                // Only an OK setup leads to the owned-purchase sweep; other setup codes are logged
                // and not retried here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    checkUserPurchaseAndConsume();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Retry the connection shortly after losing it
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        startConnect();
                    }
                }, 500);
            }
        });
    }

    /**
     * Reports failure to whichever callback matches the type of currentPurchaseProductDetail:
     * in-app products get purchaseCallback with three nulls, and any other type gets
     * subscribeCallback with four nulls. It reads that field without a null check, so a product
     * must already have been chosen.
     */
    private static void callbackPurhcaseFail() {
        if (currentPurchaseProductDetail.getType().equals(BillingClient.SkuType.INAPP)) {
            purchaseCallback.onFinished(false, null, null);
        } else {
            subscribeCallback.onFinished(false, null, null, null);
        }
    }

    /**
     * Builds the shared listener and client once and starts connecting; the guard flag is set
     * before the client exists, so a repeated call returns at once even while the first is still
     * connecting.
     */
    public static void init(Activity activity)
    {
        if (isInit == false) {
            isInit = true;
        } else {
            return;
        }

        Log.v("GoogleBillingController", "init");
        // Runs for each billing flow result. With an OK code and a non-null list, every purchase
        // in PURCHASED state is handled and sent to the server, while purchases in other states,
        // such as pending, get no callback here. A USER_CANCELED code or any other code fails the
        // flow through purchaseListener and callbackPurhcaseFail.
        purchasesUpdatedListener = (billingResult, list) -> {
            Log.v("GoogleBillingController", "purchasesUpdatedListener " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

                Log.v("purchasesUpdatedListener", "Purchase OK");

                for(Purchase purchase : list) {
                    if (purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED) {
                        // Purchase completed
                        if (currentPurchaseProductDetail.getType().equals(BillingClient.SkuType.INAPP)) {
                            consume(purchase);
                        }

                        // Subscriptions are acknowledged instead of consumed, and only when not
                        // yet acknowledged; the acknowledge result is only logged.
                        if (currentPurchaseProductDetail.getType().equals(BillingClient.SkuType.SUBS) && purchase.isAcknowledged() == false) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeResult -> {
                                Log.v("purchasesUpdatedListener", "Subscription acknowledge " + acknowledgeResult);
                            });
                        }

                        if (purchaseListener != null) {
                            purchaseListener.onPurchaseDone(purchase);
                        }

                        // The server receives the raw purchase JSON and signature under
                        // purchase_complete and its reply decides success; a failure building the
                        // request ends in callbackPurhcaseFail.
                        try {
                            JSONObject jData = new JSONObject();
                            jData.put("billing_payload", purchase.getOriginalJson());
                            jData.put("billing_signature", purchase.getSignature());

                            API api = new API();
                            api.request("purchase_complete", jData, new APICallback() {
                                @Override
                                public void onFinished(Object... args) {
                                    JSONObject jResult = (JSONObject) args[0];

                                    try {
                                        // A reply lacking result, resultCode or data throws
                                        // JSONException and takes the failure path below.
                                        boolean result = jResult.getBoolean("result");
                                        String resultCode = jResult.getString("resultCode");
                                        JSONObject jData = jResult.getJSONObject("data");

                                        if (result == true) {
                                            // All four fields must be present for the success
                                            // path; orderId and productId are what the callbacks
                                            // receive.
                                            double price = jData.getDouble("price");
                                            String name = jData.getString("name");
                                            String orderId = jData.getString("order_id");
                                            String productId = jData.getString("product_id");

                                            if (currentPurchaseProductDetail.getType().equals(BillingClient.SkuType.INAPP)) {
                                                // INAPP
                                                Bundle fbBundle = new Bundle();
                                                fbBundle.putString("fb_currency", currentPurchaseProductDetail.getPriceCurrencyCode());
                                                fbBundle.putDouble("_valueToSum", (double)currentPurchaseProductDetail.getPriceAmountMicros() * 1d / Math.pow(10d, 6d));

                                                // The Firebase event carries the store currency and
                                                // the price converted from micros: 1990000 micros
                                                // becomes 1.99.
                                                Bundle bundle = new Bundle();
                                                bundle.putString("currency", currentPurchaseProductDetail.getPriceCurrencyCode());
                                                bundle.putDouble("price", (double)currentPurchaseProductDetail.getPriceAmountMicros() * 1d / Math.pow(10d, 6d));
                                                FirebaseController.logEvent("purchase", bundle);

                                                // The counter rises only after the server accepts an
                                                // in-app purchase.
                                                ++GarlaviaSdk.userPurchaseCount;

                                                purchaseCallback.onFinished(true, orderId, productId);
                                            } else {
                                                // Subscription
                                                getSubscriptionItemsStatus(activity, new ArrayList<String>() {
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

                                                                        subscribeCallback.onFinished(true, secondsToExp, orderId, productId);

                                                                        Bundle fbBundle = new Bundle();
                                                                        fbBundle.putString("fb_currency", currentPurchaseProductDetail.getPriceCurrencyCode());
                                                                        fbBundle.putDouble("_valueToSum", (double)currentPurchaseProductDetail.getPriceAmountMicros() * 1d / Math.pow(10d, 6d));

                                                                        Bundle bundle = new Bundle();
                                                                        bundle.putString("currency", currentPurchaseProductDetail.getPriceCurrencyCode());
                                                                        bundle.putDouble("price", (double)currentPurchaseProductDetail.getPriceAmountMicros() * 1d / Math.pow(10d, 6d));
                                                                        FirebaseController.logEvent("purchase", bundle);
                                                                    } else {
                                                                        subscribeCallback.onFinished(false, null, null, null);
                                                                    }

                                                                    // Leaves after the first matching entry, so the
                                                                    // failure call after the loop runs only when no
                                                                    // entry matched.
                                                                    return;
                                                                }
                                                            }
                                                        }

                                                        subscribeCallback.onFinished(false, null, null, null);
                                                    }
                                                });
                                            }
                                        } else {
                                            // The server replied with result false.
                                            callbackPurhcaseFail();
                                        }
                                    } catch (JSONException e) {
                                        callbackPurhcaseFail();
                                    }
                                }

                            });

                        } catch (JSONException e) {
                            callbackPurhcaseFail();
                        }
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                Log.v("purchasesUpdatedListener", "Failed USER_CANCELED");

                if (purchaseListener != null) {
                    purchaseListener.onPurchaseFail();
                }

                callbackPurhcaseFail();
            } else {
                // Handle any other error codes.
                Log.v("purchasesUpdatedListener", "Failed " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());

                if (purchaseListener != null) {
                    purchaseListener.onPurchaseFail();
                }

                callbackPurhcaseFail();
            }

        };

        // enablePendingPurchases lets the store report purchases that are not yet paid; the
        // listener above skips them until they reach PURCHASED.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // Connecting comes last because startConnect uses billingClient.
        startConnect();
    }

    /**
     * Reports only whether init has run, not whether the billing connection is up, so calls that
     * pass this check still depend on the client's own response codes.
     */
    private static boolean isAvailable()
    {
        if (isInit == true) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Collects details for the given IDs as both in-app products and subscriptions. The SUBS query
     * starts only after the INAPP results are added, and the callback gets the combined list, or
     * null when init has not run. Entries of each type follow HashMap order, and IDs the store
     * does not know are simply absent.
     */
    public static void getItemsDetail(Activity activity, ArrayList<String> productIds, GetItemsDetailCallback callback) {
        Log.v("GoogleBillingController: getItemsDetail");

        if (isAvailable() == false) {
            callback.onFinished((Object) null);

            return;
        }

        ArrayList<GoogleBillingItem> listItem = new ArrayList<>();

        queryProductDetail(BillingClient.SkuType.INAPP, productIds, new QueryProductDetailCallback() {
            @Override
            public void onDone(boolean result, HashMap<String, SkuDetails> data) {
                // A false result discards what was gathered and reports null.
                if (result == false) {
                    callback.onFinished((Object) null);
                    return;
                }

                Iterator hmIterator = data.entrySet().iterator();

                while (hmIterator.hasNext()) {
                    Map.Entry mapElement = (Map.Entry)hmIterator.next();

                    SkuDetails item = (SkuDetails)mapElement.getValue();

                    // The price in micros is kept as a decimal string, so 990000 becomes "990000",
                    // beside the store's formatted price text.
                    GoogleBillingItem billingItem = new GoogleBillingItem(item.getSku(), item.getType(), item.getPrice(), String.valueOf(item.getPriceAmountMicros()), item.getPriceCurrencyCode(), item.getTitle(), item.getDescription());

                    listItem.add(billingItem);
                }

                queryProductDetail(BillingClient.SkuType.SUBS, productIds, new QueryProductDetailCallback() {
                    @Override
                    public void onDone(boolean result, HashMap<String, SkuDetails> data) {
                        if (result == false) {
                            callback.onFinished((Object) null);
                            return;
                        }

                        Iterator hmIterator = data.entrySet().iterator();

                        while (hmIterator.hasNext()) {
                            Map.Entry mapElement = (Map.Entry)hmIterator.next();

                            SkuDetails item = (SkuDetails)mapElement.getValue();

                            GoogleBillingItem billingItem = new GoogleBillingItem(item.getSku(), item.getType(), item.getPrice(), String.valueOf(item.getPriceAmountMicros()), item.getPriceCurrencyCode(), item.getTitle(), item.getDescription());

                            listItem.add(billingItem);
                        }

                        // Only this innermost call delivers the list, after both queries have
                        // finished.
                        callback.onFinished(listItem);
                    }
                });
            }
        });
    }

    /**
     * Consumes every in-app purchase the store still lists as owned, after each successful
     * connection, so items bought earlier but never consumed can be bought again; subscriptions
     * are not queried.
     */
    private static void checkUserPurchaseAndConsume()
    {
        android.util.Log.v("GoogleBillingController", "checkUserPurchaseAndConsume");
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
            android.util.Log.v("GoogleBillingController", "checkUserPurchaseAndConsume: done");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                android.util.Log.v("GoogleBillingController", "checkUserPurchaseAndConsume: done and OK " + list.size());
                for (Purchase purchase : list) {
                    consume(purchase);
                }
            }
        });
    }

    /**
     * Consumes by purchase token asynchronously; the outcome is only logged, so a failed consume
     * is not retried or passed to any callback.
     */
    public static void consume(Purchase purchase) {
        Log.v("GoogleBillingController", "consume: " + purchase.getOrderId());
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            android.util.Log.v("GoogleBillingController", "consume: done " + purchase.getOrderId());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Handle the success of the consume operation.
                android.util.Log.v("GoogleBillingController", "Consume: " + purchase.getOrderId());
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Queries store details for the given IDs of one type and passes the callback a map from SKU
     * to details. On an error code or a null list the map is empty, yet the first argument is true
     * in every case, so callers see failure only as missing keys. A null callback is allowed.
     */
    public static void queryProductDetail(String productType, ArrayList<String> productIds, QueryProductDetailCallback callback) {
        android.util.Log.v("GoogleBillingController", "queryProductDetail: start ");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setType(productType).setSkusList(productIds);

        SkuDetailsResponseListener listener = (billingResult, list) -> {
            android.util.Log.v("GoogleBillingController", "queryProductDetail: done");
            HashMap<String, SkuDetails> result = new HashMap<String, SkuDetails>();

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                android.util.Log.v("GoogleBillingController", "queryProductDetail: skuDetailsList " + list.size());

                for(SkuDetails skuDetails : list) {
                    android.util.Log.v("GoogleBillingController", "queryProductDetail result: " + skuDetails.getSku());
                    // A SKU repeated in the reply keeps its last entry.
                    result.put(skuDetails.getSku(), skuDetails);
                }
            } else {
                // Handle all errors in processing here.
                android.util.Log.v("GoogleBillingController", "queryProductDetail: " + billingResult.getDebugMessage());
                android.util.Log.v("queryProductDetail", "Failed " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            }

            if (callback != null) {
                callback.onDone(true, result);
            }
        };

        billingClient.querySkuDetailsAsync(params.build(), listener);
    }

    /**
     * Starts an in-app purchase: stores the callback, looks up the product, saves it as
     * currentPurchaseProductDetail and launches the flow with the given account ID attached.
     * Success is reported later by purchasesUpdatedListener; here, failure is reported only when
     * init has not run or the store returns no details for productId.
     */
    public static void purchase(Activity activity, String productId, String obfuscatedAccountId, PurchaseCallback callback)
    {
        Log.v("GoogleBillingController: purchase");
        if (isAvailable() == false) {
            callback.onFinished(false, null, null);
            return;
        }

        // Stored before the lookup so the listener can reach it once the flow returns.
        purchaseCallback = callback;

        queryProductDetail(BillingClient.SkuType.INAPP, new ArrayList<>(Arrays.asList(productId)), (result, data) -> {
            if (result == false) {
                android.util.Log.v("GoogleBillingController", "Purchase: cannot query product detail");
                android.util.Log.v("purchase", "Cannot query product detail");
                return;
            }

            android.util.Log.v("GoogleBillingController", "Purchase: launch flow " + data.toString());
            currentPurchaseProductDetail = data.get(productId);

            if (currentPurchaseProductDetail != null) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(currentPurchaseProductDetail)
                        .setObfuscatedAccountId(obfuscatedAccountId)
                        .build();

                // The launch result is not checked; the outcome arrives through the listener.
                billingClient.launchBillingFlow(activity, flowParams);
            } else {
                callback.onFinished(false, null, null);
            }
        });
    }

    /**
     * Asks the server which of the given subscription IDs are active. Every ID is first listed as
     * inactive with 0 seconds, then the reply under data.infos, keyed by product ID, overwrites
     * is_active and seconds_to_expiration. Every exit path shown calls the callback with this
     * list, never null.
     */
    public static void getSubscriptionItemsStatus(Activity activity, ArrayList<String> productIds, GetSubscriptionItemsStatusCallback callback) {
        ArrayList<GoogleBillingSubscriptionItemStatus> listItem = new ArrayList<>();

        try {
            for (int i = 0; i < productIds.size(); ++i) {
                listItem.add(new GoogleBillingSubscriptionItemStatus(productIds.get(i), false, 0));
            }

            JSONObject jData = new JSONObject();
            // The IDs are passed to Util.implode with a comma and sent as a single product_ids
            // value.
            jData.put("product_ids", Util.implode(",", productIds.toArray(new String[0])));

            API api = new API();
            api.request("purchase_subscription_status", jData, new APICallback() {
                @Override
                public void onFinished(Object... args) {
                    JSONObject jResult = (JSONObject) args[0];

                    try {
                        boolean isSuccess = jResult.getBoolean("result");
                        final String resultCode = jResult.getString("resultCode");
                        JSONObject jData = jResult.getJSONObject("data");

                        if (isSuccess) {
                            JSONObject jInfos = jData.getJSONObject("infos");

                            for (int i = 0; i < listItem.size(); ++i) {
                                // An ID missing from infos, or without is_active, keeps both
                                // defaults; one lacking only seconds_to_expiration gets its active
                                // flag set and keeps 0 seconds.
                                try {
                                    GoogleBillingSubscriptionItemStatus item = listItem.get(i);
                                    JSONObject jInfo = jInfos.getJSONObject(item.getProductId());

                                    item.setActive(jInfo.getBoolean("is_active"));
                                    item.setSecondsToExpiration(jInfo.getInt("seconds_to_expiration"));
                                } catch (JSONException e) {}
                            }
                        }

                        // A false result also lands here, returning the all-inactive defaults.
                        callback.onFinished(listItem);
                    } catch (JSONException e) {
                        callback.onFinished(listItem);
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown while preparing or sending the request, such as from a null
            // productIds, returns whatever list was built so far.
            callback.onFinished(listItem);
        }
    }

    /**
     * Starts a subscription flow: stores the callback, clears the previous product, queries the
     * SUBS details and launches the flow with the first SKU returned. A failed query, an empty
     * result or a non-OK launch code reports failure at once. An OK launch leaves the outcome to
     * purchasesUpdatedListener, which takes its subscription branch because the stored product has
     * type SUBS.
     */
    public static void subscribe(Activity activity, String productId, SubscribeCallback callback) {
        Log.v("GoogleBillingController: subscribe");

        if (isAvailable() == false) {
            Log.v("subscribe", "Google Billing is not initialized");
            callback.onFinished(false, null, null, null);
            return;
        }

        subscribeCallback = callback;
        currentPurchaseProductDetail = null;

        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(productId);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                if (skuDetailsList.size() > 0) {
                    currentPurchaseProductDetail = skuDetailsList.get(0); // Get the first matching SKU
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(currentPurchaseProductDetail)
                            .build();

                    BillingResult launchResult = billingClient.launchBillingFlow(activity, flowParams);

                    if (launchResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.v("subscribe", "Subscribe launched successfully");
                    } else {
                        Log.v("subscribe", "Subscribe launch failed: " + launchResult.getResponseCode());
                        subscribeCallback.onFinished(false, null, null, null);
                    }
                } else {
                    Log.v("subscribe", "No SKU details found");
                    subscribeCallback.onFinished(false, null, null, null);
                }
            } else {
                Log.v("subscribe", "Failed to query SKU details: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                subscribeCallback.onFinished(false, null, null, null);
            }
        });
    }
}
