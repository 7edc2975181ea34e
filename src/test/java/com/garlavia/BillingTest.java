/*
 * Takes a logged-in user through product queries, unpaid and paid buys, subscriptions and the
 * subscribe screen, checking what Unity receives. Each reply is one UnitySendMessage line whose
 * fields are joined by <sp> and whose records end with <end>. userPurchaseCount rises only for
 * completed purchases, so it shows which steps succeeded.
 */
package com.garlavia;

import android.app.PendingIntent;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;

import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillingTest extends HostTest {
    @Test
    public void purchasesAreUnpaidUntilPaidAndThenCompletedWithTheBackend() throws Exception {
        login("u1");
        call("QueryIAB Obj OnIAB coins_550,vip_yearly");
        assertTrue(out().contains("UnitySendMessage Obj OnIAB coins_550<sp>inapp<sp>$4.99<sp>4990000<sp>USD<sp>550 Coins<sp>A chest of 550 coins.<end>"
                + "vip_yearly<sp>subs<sp>$29.99<sp>29990000<sp>USD<sp>VIP Yearly<sp>Daily VIP bonus, renewed every year.<end>\n"));
        call("IABPurchase Obj OnBuy coins_100");
        call("Subscribe Obj OnSub vip_monthly");
        // An unpaid buy reports false with null fields: two for a one-time product, three for a
        // subscription.
        assertTrue(out().contains("UnitySendMessage Obj OnBuy false<sp>null<sp>null\n"));
        assertTrue(out().contains("UnitySendMessage Obj OnSub false<sp>null<sp>null<sp>null\n"));
        assertEquals(0, GarlaviaSdk.userPurchaseCount);

        // The paid flag covers one purchase only, so it is set again before the subscription.
        BillingClient.setNextPurchasePaid(true);
        call("IABPurchase Obj OnBuy coins_550");
        assertTrue(out().contains("UnitySendMessage Obj OnBuy true<sp>GPA.coins_550.1<sp>coins_550\n"));
        BillingClient.setNextPurchasePaid(true);
        call("Subscribe Obj OnSub vip_monthly");
        // The second field is time left in seconds, 30 days or one second less if the clock
        // ticked.
        assertTrue(has("OnSub true<sp>259(2000|1999)<sp>GPA.vip_monthly.2<sp>vip_monthly\n"));
        assertEquals(2, GarlaviaSdk.userPurchaseCount);
        call("QuerySubscriptionStatus Obj OnStatus vip_monthly,vip_yearly");
        // Every product asked about is listed, with false and 0 for one never bought.
        assertTrue(has("OnStatus vip_monthly<sp>true<sp>259(2000|1999)<end>vip_yearly<sp>false<sp>0<end>\n"));

        // GoogleBillingSubscribeActivity: the pending intent's result completes the subscription, or fails it.
        Intent start = new Intent(host.top(), GoogleBillingSubscribeActivity.class).putExtra("pendingIntent",
                PendingIntent.getActivity(host.top(), 0, new Intent("play.billing"), PendingIntent.FLAG_IMMUTABLE));
        host.top().startActivity(start);
        call("sleep 1");
        Intent paid = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.y1\",\"productId\":\"vip_yearly\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "");
        // Result code -1 is Activity.RESULT_OK, and the purchase JSON in the extra completes
        // vip_yearly with 365 days left.
        shadowOf(host.top()).receiveResult(shadowOf(host.top()).getNextStartedActivityForResult().intent, -1, paid);
        call("sleep 1");
        assertTrue(has("OnSub true<sp>3153(6000|5999)<sp>GPA.y1<sp>vip_yearly\n"));
        assertEquals(3, GarlaviaSdk.userPurchaseCount);
        host.top().startActivity(start);
        call("sleep 1");
        // A cancelled result sends a second failed OnSub and closes the subscribe screen back to
        // the game.
        call("result cancel");
        assertEquals(2, out().split("OnSub false<sp>null<sp>null<sp>null\n", -1).length - 1);
        assertEquals("UnityActivity", host.top().getClass().getSimpleName());
    }

    /**
     * Treats the argument as a regex after the Obj prefix and finds it anywhere in the output.
     */
    private boolean has(String regex) throws Exception {
        return Pattern.compile("UnitySendMessage Obj " + regex).matcher(out()).find();
    }
}
