/*
 * Each test starts from setUp, which clears AdController's placement tables and show logs, and
 * most use the helper loaded to register an ad unit and mark it loaded. The last test applies the
 * Remote Config keys through the SDK's private initialiser, reached by reflection, then fires a
 * config update.
 */
package com.garlavia;

import android.app.Activity;
import android.os.Looper;

import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdController's rules (caps, ecpm threshold, placement fallback) and the Remote Config keys, without the SDK's init. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdController.init(activity);
        AdController.placementAd.clear();
        AdController.placementAdLogs.clear();
        AdController.adLogs.clear();
        AdController.placementFrequencyCapCount.clear();
        AdController.placementFrequencyCapInterval.clear();
        AdController.placementAppLaunchTimeSpent.clear();
        // An ecpm of 0 makes the threshold 0, so any floor passes unless a test raises it.
        AdController.adTypeEcpm.put(AdType.Interstitial, 0.0);
        // The app counts as opened ten minutes ago, well past a launch delay such as the 60
        // seconds tested below.
        AdController.appOpenTime = new Date(System.currentTimeMillis() - 600_000);
    }

    private AdObject loaded(String placement, String unit, double floor) {
        AdController.addPlacementAd(AdType.Interstitial, placement, unit, floor);
        for (AdObject o : AdController.placementAd.get(placement).get(AdType.Interstitial)) {
            if (o.adUnitId.equals(unit)) {
                // Any non-null instance counts as loaded here; a registered unit without one is
                // passed over, as the fallback test shows.
                o.adInstance = new Object();
                return o;
            }
        }
        throw new AssertionError(unit);
    }

    @Test
    public void placementWithoutAnAdFallsBackToDefault() {
        // Neither "lobby" nor "default" has an ad yet, so nothing is returned.
        assertNull(AdController.getPlaceAdObject(AdType.Interstitial, "lobby"));
        AdObject def = loaded("default", "d", 0);
        assertSame(def, AdController.getPlaceAdObject(AdType.Interstitial, "lobby"));
        AdController.addPlacementAd(AdType.Interstitial, "lobby", "l", 1);
        // A registered but unloaded lobby unit doesn't take over from the loaded default.
        assertSame(def, AdController.getPlaceAdObject(AdType.Interstitial, "lobby"));
        AdObject lobby = loaded("lobby", "l", 1);
        assertSame(lobby, AdController.getPlaceAdObject(AdType.Interstitial, "lobby"));
        // The default placement holds only an interstitial, so a rewarded lookup finds nothing.
        assertNull(AdController.getPlaceAdObject(AdType.Rewarded, "lobby"));
    }

    @Test
    public void adsBelowTheEcpmThresholdAreSkippedAndTheEcpmFollowsPaidEvents() {
        AdController.adEcpmFactor = 0.1;
        AdController.adTypeShowLogs.get(AdType.Interstitial).clear();
        AdRecord old = new AdRecord(0.01);
        old.showDate = new Date(System.currentTimeMillis() - 3 * 86_400_000L);
        AdRecord expired = new AdRecord(1.0);
        expired.showDate = new Date(System.currentTimeMillis() - 8 * 86_400_000L);
        AdController.adTypeShowLogs.get(AdType.Interstitial).addAll(Arrays.asList(old, expired));
        // The new 0.02 revenue is an ecpm of 20 and the 3-day-old 0.01 one of 10 (revenue times
        // 1000), giving 20 × 0.66 + 10 × 0.34 = 13.2 + 3.4 = 16.6.
        AdController.addAdRecord(AdType.Interstitial, 0.02);
        // today's ecpm 20 weighs 0.66, the last week's 10 weighs 0.34; records older than 7 days are dropped
        assertEquals(16.6, AdController.adTypeEcpm.get(AdType.Interstitial), 1e-9);
        // Two records remain, the 3-day-old one and today's; the 8-day-old one was removed.
        assertEquals(2, AdController.adTypeShowLogs.get(AdType.Interstitial).size());

        loaded("p", "low", 1.5);
        // The threshold is 16.6 × 0.1 = 1.66, and a unit with floor 1.5 falls below it and is
        // skipped.
        assertNull(AdController.getPlaceAdObject(AdType.Interstitial, "p"));
        AdObject high = loaded("p", "high", 2.0);
        // Floor 2.0 reaches the threshold, so this unit is returned.
        assertSame(high, AdController.getPlaceAdObject(AdType.Interstitial, "p"));
    }

    @Test
    public void frequencyCapsAndLaunchDelayGateAPlacement() {
        loaded("p", "u", 0);
        AdController.adFrequencyCapCount = 3;
        AdController.adFrequencyCapInterval = 3600;
        // Only "default" has per-placement caps, and "p" is held to them: 2 shows per 60 seconds.
        AdController.placementFrequencyCapCount.put("default", 2);
        AdController.placementFrequencyCapInterval.put("default", 60);
        Date now = new Date();
        AdController.placementAdLogs.put("p", new java.util.ArrayList<>(Arrays.asList(now, now)));
        // Two shows within the last 60 seconds meet the cap of 2.
        assertFalse(AdController.hasInterstitialAd(activity, "p"));
        AdController.placementAdLogs.get("p").set(0, new Date(now.getTime() - 61_000));
        assertTrue(AdController.hasInterstitialAd(activity, "p"));
        // The check trimmed the show older than 60 seconds from p's log.
        assertEquals(1, AdController.placementAdLogs.get("p").size());

        AdController.adLogs.addAll(Collections.nCopies(3, now));
        // Three shows within the hour reach the global cap of 3, blocking p even though its own
        // cap is clear.
        assertFalse(AdController.hasInterstitialAd(activity, "p"));
        AdController.adLogs.clear();

        AdController.placementAppLaunchTimeSpent.put("p", 60);
        AdController.appOpenTime = new Date(now.getTime() - 30_000);
        // Thirty seconds since launch is short of p's 60-second delay.
        assertFalse(AdController.hasInterstitialAd(activity, "p"));
    }

    @Test
    public void remoteConfigKeysBecomePlacementsCapsAndSettings() throws Exception {
        // The initialiser is private, so it is reached through reflection; idling the main looper
        // then runs the work it posted.
        Method init = GarlaviaSdk.class.getDeclaredMethod("initFirebaseRemoteConfig", Activity.class);
        init.setAccessible(true);
        init.invoke(null, activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Expected values follow the Remote Config the test environment supplies.
        assertEquals(Arrays.asList(0.0, 2.0, 10.0), floors("default", AdType.Interstitial));
        assertEquals(Arrays.asList(3.0), floors("levelEnd", AdType.Rewarded));
        assertEquals(Arrays.asList(1.0), floors("lobby", AdType.RewardedInterstitial));
        assertEquals(Integer.valueOf(2), AdController.placementFrequencyCapCount.get("levelEnd"));
        assertEquals(Integer.valueOf(600), AdController.placementFrequencyCapInterval.get("lobby"));
        assertEquals(Integer.valueOf(60), AdController.placementAppLaunchTimeSpent.get("lobby"));
        assertEquals(20, AdController.adFrequencyCapCount);
        assertEquals(3600, AdController.adFrequencyCapInterval);
        assertEquals(5, AdmobController.maxConcurrentLoadCount);
        assertEquals(0.1, AdController.adEcpmFactor, 1e-9);
        assertEquals("ca-app-pub-0000000000000000/4000000001", AdController.appOpenAdUnitId);

        // A real-time update applies the keys again without doubling the ad units.
        FirebaseRemoteConfig.configUpdateListeners.get(0).onUpdate(new ConfigUpdate(Collections.singleton("ad_ecpm_factor")));
        shadowOf(Looper.getMainLooper()).idle();
        // Had the units been appended again, this list would hold six floors.
        assertEquals(Arrays.asList(0.0, 5.0, 10.0), floors("default", AdType.Rewarded));
    }

    private static List<Double> floors(String placement, AdType type) {
        // Floors come out in the order the placement keeps its ad objects.
        return AdController.placementAd.get(placement).get(type).stream().map(o -> o.ecpmFloor).collect(Collectors.toList());
    }
}
