/*
 * Runs billing and Play Games commands through the older bridge and checks the exact strings Unity
 * gets. Billing answers come from the BillingClient stub, which cancels every flow unless
 * setNextPurchasePaid(true) was called first, so each paid purchase needs its own call. Lists
 * reach Unity joined with <sp>.
 */
package com.garlavia.unityPlugin;

import com.android.billingclient.api.BillingClient;
import com.garlavia.GarlaviaSdk;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PluginOldListenersTest extends PluginHostTest {
    @Test
    public void billingAndPlayGamesGiveUnityTheOldListenersStrings() throws Exception {
        login("u1");
        // Unity gets only coins_100 and coins_550, joined by <sp>, so nope is left out of the
        // answer.
        call("QueryIAB Obj OnQuery coins_100,nope,coins_550");
        BillingClient.setNextPurchasePaid(true);
        call("IABPurchase Obj OnBuy coins_100");
        // No paid flag was set before this purchase, so the stub cancels it and OnBuy2 gets an
        // empty string.
        call("IABPurchase Obj OnBuy2 coins_550");
        BillingClient.setNextPurchasePaid(true);
        call("Subscribe Obj OnSub vip_monthly");
        call("QuerySubscriptionStatus Obj OnSubs vip_monthly,vip_yearly");
        call("LoginGPGS Obj OnGOk OnGFail");
        call("QueryGPGSFriends Obj OnFr");
        // the Play Games leaderboard screen closes: its result is no Google+ sign-in answer
        GarlaviaSdk.showGoogleGameLeaderboard(host.top());
        call("sleep 1");
        // The output length marks where the text ended, so only what is written after the cancel
        // result is checked.
        int before = out().length();
        call("result cancel");
        assertFalse(out().substring(before).contains("UnitySendMessage"));
        String out = out();
        assertTrue(out, out.contains("UnitySendMessage Obj OnQuery coins_100<sp>coins_550\n"));
        assertTrue(out, out.contains("UnitySendMessage Obj OnBuy coins_100\n"));
        assertTrue(out, out.contains("UnitySendMessage Obj OnBuy2 \n"));
        assertTrue(out, out.contains("UnitySendMessage Obj OnSub vip_monthly\n"));
        assertTrue(out, out.contains("UnitySendMessage Obj OnSubs vip_yearly\n"));
        assertTrue(out, out.contains("UnitySendMessage Obj OnGOk nothing\n"));
        assertTrue(out, out.contains("UnitySendMessage Obj OnFr g-friend-1,Friend One,https://img.example/players/g-friend-1.png<sp>g-friend-2,"));
    }
}
