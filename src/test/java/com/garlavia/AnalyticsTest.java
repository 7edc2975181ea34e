/*
 * Drives a logged-in game through the Unity host. Checks that game events, a zone completion, a
 * paid purchase and an interstitial each reach Firebase, AppsFlyer and Facebook. Each library
 * class here exposes what it was handed as a static list of named events, and the assertions read
 * those lists.
 */
package com.garlavia;

import android.os.Bundle;
import android.util.Pair;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class AnalyticsTest extends HostTest {
    /**
     * Scans the whole list so the latest event with the name wins; fails the test when no event
     * has that name.
     */
    private static <T> T last(List<Pair<String, T>> events, String name) {
        T found = null;
        for (Pair<String, T> e : events) {
            if (e.first.equals(name)) {
                found = e.second;
            }
        }
        assertNotNull(name + " in " + events, found);
        return found;
    }

    @Test
    public void gameEventsPurchasesAndAdRevenueReachTheAnalytics() throws Exception {
        login("u1");
        // login sends app_open before any other event.
        assertEquals("app_open", FirebaseAnalytics.loggedEvents.get(0).first);
        assertEquals("u1", last(FirebaseAnalytics.loggedEvents, "login").getString("UID"));
        assertEquals("u1", FirebaseAnalytics.userProperties.get("uid"));

        // A numeric value reaches Firebase as a double and AppsFlyer as a string, while a
        // non-numeric value stays a string.
        call("logEvent level_up 5");
        assertEquals(5.0, last(FirebaseAnalytics.loggedEvents, "level_up").getDouble("eventValue"), 0);
        assertEquals("5", last(AppsFlyerLib.loggedEvents, "level_up").get("eventValue"));
        call("logEvent tutorial done");
        assertEquals("done", last(FirebaseAnalytics.loggedEvents, "tutorial").getString("eventValue"));

        // Zone 3 with score 1200 becomes post_score with LEVEL zone_3 and SCORE 1200.
        GarlaviaSdk.completeZone(host.top(), 3, 1200);
        Bundle zone = last(FirebaseAnalytics.loggedEvents, "post_score");
        assertEquals("zone_3", zone.getString("LEVEL"));
        assertEquals(1200, zone.getDouble("SCORE"), 0);

        // Marks the next purchase as paid so that it completes and logs purchase with its price
        // and currency.
        BillingClient.setNextPurchasePaid(true);
        call("IABPurchase Obj OnBuy coins_100");
        Bundle purchase = last(FirebaseAnalytics.loggedEvents, "purchase");
        assertEquals("USD", purchase.getString("currency"));
        assertEquals(0.99, purchase.getDouble("price"), 1e-9);

        // One interstitial's revenue of 0.012 USD is reported to Facebook as ads_revenue, to
        // AppsFlyer's ad revenue log and as ca_ad_impression.
        call("ShowInterstitialAd");
        assertEquals(0.012, last(AppEventsLogger.loggedEvents, "ads_revenue").getDouble("_valueToSum"), 1e-9);
        assertEquals("USD", last(AppEventsLogger.loggedEvents, "AdImpression").getString("fb_currency"));
        assertNotNull(last(AppsFlyerLib.loggedEvents, "ca_ad_impression"));
        Map<String, Object> revenue = AppsFlyerAdRevenue.loggedAdRevenues.get(0);
        assertEquals(0.012, (Double) revenue.get("revenue"), 1e-9);
        assertEquals("Admob", last(FirebaseAnalytics.loggedEvents, "ca_ad_impression").getString("source"));
    }
}
