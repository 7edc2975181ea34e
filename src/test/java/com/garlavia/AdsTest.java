/*
 * An end-to-end test through HostTest's helpers: a player who declined consent logs in, placements
 * from Remote Config load ads, and rewarded, interstitial and rewarded-interstitial shows are
 * checked against their caps, revenue reporting, app-open timing and the retry delay for an
 * app-open ad without a unit id.
 */
package com.garlavia;

import android.preference.PreferenceManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.galrolix.unity.UnityActivity;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdsTest extends HostTest {
    @Test
    public void remoteConfigPlacementsLoadAdsThatShowWithinTheirCaps() throws Exception {
        // the player declined in the consent form (stored as IAB TCF purpose consents): the ad networks are told so
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IABTCF_PurposeConsents", "0000000000").commit();
        // Consent is written before login, and the next line checks that the refusal reached
        // AppLovin.
        login("u1");
        assertFalse(AppLovinPrivacySettings.hasUserConsent);
        // The two-second sleep lets the placements' ads load before they are checked.
        call("sleep 2");
        // stubs/remote-config.json: levelEnd is capped at 2 shows, default at 10.
        assertTrue(UnityActivity.HasInterstitialAd());
        assertTrue(UnityActivity.HasRewardedAd("levelEnd"));

        call("ShowRewardedAd levelEnd Obj OnReward");
        assertTrue(out().contains("UnitySendMessage Obj OnReward \n"));
        assertTrue(backend.lastData("ad_show").contains("rewarded_video"));
        assertEquals(12.0, AdController.adTypeEcpm.get(AdType.Rewarded), 1e-9); // stubs/ads.json: 12000 micros
        assertTrue(FirebaseAnalytics.loggedEvents.stream().anyMatch(e -> e.first.equals("ca_ad_impression_levelEnd")));
        // The same 12000 micros reach AppsFlyer as 0.012 in revenue, one thousandth of the 12.0
        // ecpm.
        assertEquals(0.012, (Double) AppsFlyerAdRevenue.loggedAdRevenues.get(0).get("revenue"), 1e-9);

        call("ShowInterstitialAd levelEnd");
        // Two shows on levelEnd meet its cap of 2, so it has no rewarded ad left while the default
        // placement still has one.
        assertEquals(2, AdController.placementAdLogs.get("levelEnd").size());
        assertFalse(UnityActivity.HasRewardedAd("levelEnd"));
        assertTrue(UnityActivity.HasRewardedAd());
        call("ShowRewardedInterstitialAd Obj OnRI");
        assertTrue(out().contains("UnitySendMessage Obj OnRI \n"));
        // Rewarded, interstitial and rewarded interstitial make three shows in the global log.
        assertEquals(3, AdController.adLogs.size());

        assertFalse(GarlaviaSdk.showAd(host.top()));
        assertTrue(GarlaviaSdk.hasBannerAd(host.top()));
        assertFalse(GarlaviaSdk.showBannerAd(host.top()));

        // Long after launch a loaded app-open ad waits for the app to come to the front.
        AdController.appOpenTime = new Date(System.currentTimeMillis() - 600_000);
        call("sleep 2");
        int shown = AppOpenAd.shownAdUnits.size();
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        call("sleep 1");
        // While the process is stopped, no app-open ad is shown.
        assertEquals(shown, AppOpenAd.shownAdUnits.size());
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        call("sleep 1");
        // Coming back to the front shows the app-open unit next.
        assertEquals("ca-app-pub-0000000000000000/4000000001", AppOpenAd.shownAdUnits.get(shown));

        // an app-open ad that can't load is asked for again after a pause, not at once
        AdController.appOpenAdUnitId = "";
        AdmobController.loadAppOpen();
        call("sleep 7");
        // Splitting with limit -1 keeps trailing empty strings, so one occurrence gives two pieces
        // and the count is exactly one: a single failed request in seven seconds.
        assertEquals(1, Log.getAllLog().split("AdmobController: Invalid request: no ad unit id.", -1).length - 1);
    }
}
