/*
 * Checks how GarlaviaSdk picks alerts, calling it directly without the Unity host. Each test sets
 * the SDK's static flags and offer list, then calls getLobbyAlertMessage or getInGameAlertMessage
 * again and again and reads the type of each AlertMessage returned. The time gates are timestamps
 * in the default SharedPreferences, so a test rewrites those values to open or shut a gate instead
 * of waiting. A returned alert shuts its own gate, so calls within a test depend on the ones
 * before them, and the asserts must stay in order.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules of GarlaviaSdk.getAlertMessage: which message comes, in which order, behind which time gate. */
@RunWith(RobolectricTestRunner.class)
public class AlertMessageRulesTest {
    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GarlaviaSdk.applicationContext = activity.getApplicationContext();
        // Marks the SDK as initialised, with a user, a loaded config and an enabled offer wall,
        // without running init. Later, clearing isInit alone is enough to make the in-game call
        // return null.
        GarlaviaSdk.isInit = GarlaviaSdk.isUidSet = GarlaviaSdk.isConfigLoad = GarlaviaSdk.isOfferWallEnable = true;
        GarlaviaSdk.lang = "en";
        GarlaviaSdk.unitEn = "Coins";
        // Zero means no offer is waiting for auto-download; the notification test sets it to 1 to
        // match the offer's id.
        GarlaviaSdk.autoDownloadOfferId = 0;
        // offerList is static and outlives a test, so it is emptied before each one.
        GarlaviaSdk.offerList.clear();
        // The alert gates read and write this store; the tests edit it to move time.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Builds a download offer with id 1 and a prize of 300; a buffTimeLeft above zero gives
     * buffDownload, and zero gives newApp.
     */
    private static DownloadOffer download(int buffTimeLeft) throws Exception {
        return new DownloadOffer(new JSONObject("{id:1, logo_url:'', name:'n', short_description:'', action_step:'', description:'',"
                + " prize:300, status:'available', type:'download', is_highlight:false, package_id:'com.example.app', time_left:0,"
                + " complete_count:0, download_alert:'', is_recommend:true, buff_time_left:" + buffTimeLeft + "}"));
    }

    /**
     * Gives only the alert's type, or null when no alert is due.
     */
    private String lobby(boolean canAskPurchase) {
        AlertMessage m = GarlaviaSdk.getLobbyAlertMessage(activity, canAskPurchase);
        return m == null ? null : m.getType();
    }

    @Test
    public void lobbyAsksRateThenPurchaseThenContributionEachBehindItsTimeGate() {
        // With empty preferences every gate is open, so the order is rate, then purchaseDiscount,
        // then contribution; the fourth call finds every gate shut.
        assertEquals("rate", lobby(true));
        assertEquals("purchaseDiscount", lobby(true));
        AlertMessage contribution = GarlaviaSdk.getLobbyAlertMessage(activity, true);
        // The text uses unitEn, so Coins appears in the message.
        assertEquals("contribution|Do you want to get free Coins?", contribution.getType() + "|" + contribution.getMessage());
        assertNull(lobby(true));

        int now = Util.getCurrentTimeStamp();
        // Contribution waits 600 seconds: 590 seconds after the last ask it stays shut, and at 600
        // it opens.
        prefs.edit().putInt("contributionAlertTime", now - 590).commit();
        assertNull(lobby(true));
        prefs.edit().putInt("contributionAlertTime", now - 600).commit();
        assertEquals("contribution", lobby(true));
        // A nextSignAvailableTime in the future blocks contribution even when its own timestamp is
        // zero.
        prefs.edit().putInt("contributionAlertTime", 0).putInt("nextSignAvailableTime", now + 60).commit();
        assertNull(lobby(true));
        // Rate opens once rateNextAlertTime has been reached, and purchaseDiscount once 86400
        // seconds, one day, have passed.
        prefs.edit().putInt("rateNextAlertTime", now).putInt("purchaseDiscountAlertTime", now - 86400).commit();
        assertEquals("rate", lobby(true));
        assertEquals("purchaseDiscount", lobby(true));
        // With canAskPurchase false no purchase alert is offered, and the other gates were just
        // shut.
        assertNull(GarlaviaSdk.getLobbyAlertMessage(activity, false));
        GarlaviaSdk.isInit = false;
        assertNull(GarlaviaSdk.getInGameAlertMessage(activity));
    }

    @Test
    public void inGameNeverAsksRateOrPurchaseAndAsksEachNewAppOnceADay() throws Exception {
        GarlaviaSdk.offerList.add(download(0));
        assertEquals("newApp", GarlaviaSdk.getInGameAlertMessage(activity).getType());
        // In game, contribution follows newApp, and neither rate nor purchase is ever offered.
        assertEquals("contribution", GarlaviaSdk.getInGameAlertMessage(activity).getType());
        assertNull(GarlaviaSdk.getInGameAlertMessage(activity));
        // Resetting the shared newApp timestamp does not bring the alert back.
        prefs.edit().putInt("newAppAlertTime", 0).commit();
        assertNull(GarlaviaSdk.getInGameAlertMessage(activity)); // this offer was asked less than a day ago
    }

    @Test
    public void notificationAndBuffDownloadComeFirstEvenWithoutPurchaseAsking() throws Exception {
        GarlaviaSdk.offerList.add(download(3600));
        // Matching autoDownloadOfferId to the offer's id puts the notification alert ahead of all
        // others, even when purchase asking is off.
        GarlaviaSdk.autoDownloadOfferId = 1;
        AlertMessage notification = GarlaviaSdk.getLobbyAlertMessage(activity, false);
        assertEquals("notificationDownload", notification.getType());
        // Running its callback clears the pending id and starts the offer's download screen with
        // wall_id 1.
        notification.getCallback().onFinished();
        assertEquals(0, GarlaviaSdk.autoDownloadOfferId);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfferWallDownloadOfferActivity.class.getName() + " 1", started.getComponent().getClassName() + " " + started.getIntExtra("wall_id", 0));

        // The same offer, now with buff time left, gives buffDownload next.
        assertEquals("buffDownload", lobby(false));
        assertNull(lobby(false)); // once a day
    }
}
