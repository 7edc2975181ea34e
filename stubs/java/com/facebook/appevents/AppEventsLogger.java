// Stand-in for the Facebook SDK (com.facebook.appevents.AppEventsLogger): records the logged events in a
// public static list that tests read; a purchase is the event "fb_mobile_purchase".
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    public static final List<Pair<String, Bundle>> loggedEvents = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle params = new Bundle();
        params.putString("fb_currency", currency.getCurrencyCode());
        params.putDouble("_valueToSum", purchaseAmount.doubleValue());
        loggedEvents.add(new Pair<>("fb_mobile_purchase", params));
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggedEvents.add(new Pair<>(eventName, parameters == null ? null : new Bundle(parameters)));
    }
}
