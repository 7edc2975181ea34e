// Stand-in for Play Billing's BillingClient: products from stubs/billing-catalogue.json; a billing flow is cancelled by the user unless a test called setNextPurchasePaid(true).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // Purchases made in this process and not consumed yet.
    private static final List<Purchase> purchases = new ArrayList<>();
    private static boolean nextPurchasePaid = false;
    private static int purchaseCount = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    // Stand-in only, for tests: the next billing flow ends paid instead of cancelled.
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Setup always reports OK here and onBillingServiceDisconnected is never called; the real
        // client can fail or disconnect.
        handler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> list = new ArrayList<>();
        JsonArray catalogue;
        // Products come from stubs/billing-catalogue.json under the working directory, read again
        // on each query, not from Play.
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "billing-catalogue.json"))) {
            catalogue = JsonParser.parseReader(reader).getAsJsonArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement item : catalogue) {
            SkuDetails details = new SkuDetails(item.getAsJsonObject());
            if (details.getType().equals(params.skuType) && params.skusList.contains(details.getSku())) {
                list.add(details);
            }
        }
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Cancelled unless setNextPurchasePaid(true) came first; the flag is reset after one paid
        // flow, and no purchase screen is shown.
        if (!nextPurchasePaid) {
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "The user canceled the purchase."), null));
            return new BillingResult(BillingResponseCode.OK, "");
        }
        nextPurchasePaid = false;

        SkuDetails sku = params.skuDetails;
        int number = ++purchaseCount;
        String orderId = "GPA." + sku.getSku() + "." + number;
        String token = "token." + sku.getSku() + "." + number;

        JsonObject json = new JsonObject();
        json.addProperty("orderId", orderId);
        json.addProperty("packageName", activity.getPackageName());
        json.addProperty("productId", sku.getSku());
        json.addProperty("purchaseTime", System.currentTimeMillis());
        json.addProperty("purchaseToken", token);
        if (params.obfuscatedAccountId != null) {
            json.addProperty("obfuscatedAccountId", params.obfuscatedAccountId);
        }
        json.addProperty("acknowledged", false);

        // No Play signing key here: the signature is empty, as for Play's static test products.
        Purchase purchase = new Purchase(sku.getType(), orderId, token, json.toString(), "");
        purchases.add(purchase);
        handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.skuType.equals(skuType)) list.add(purchase);
        }
        handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        handler.post(() -> listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) purchase.acknowledged = true;
        }
        handler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; in the library, build() throws unless this and setListener were
         * called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
