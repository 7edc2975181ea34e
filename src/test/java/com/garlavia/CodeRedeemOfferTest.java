/*
 * Runs the code-redeem offer from the offer wall. An empty code, an unknown code, a first redeem
 * and a reused code each show their own dialog, and only the redeems that succeed add coins. The
 * last part checks that the game returning to the front during a redeem still credits it and
 * leaves no wait dialog open.
 */
package com.garlavia;

import android.app.ProgressDialog;

import com.garlavia.host.UnityHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CodeRedeemOfferTest extends HostTest {
    @Test
    public void emptyAndWrongCodesShowTheirErrorsARightCodeRedeems() throws Exception {
        call("SetUsingLanguage en_us");
        login("u1");
        call("ShowOfferWall");
        call("tap \"Redeem a code\"");
        call("tap OfferWallCodeRedeemOfferRedeemButton");
        assertTrue(out().contains("Dialog: Notice | Please enter a redeem code. | OK"));
        call("tap OK");
        call("type OfferWallCodeRedeemOfferRedeemCodeEditText nope");
        call("tap OfferWallCodeRedeemOfferRedeemButton");
        assertTrue(out().contains("Dialog: Error | This code is invalid. | OK"));
        call("tap OK");
        call("type OfferWallCodeRedeemOfferRedeemCodeEditText welcome100");
        call("tap OfferWallCodeRedeemOfferRedeemButton");
        // The typed welcome100 reaches the backend upper-cased.
        assertEquals("{\"code\":\"WELCOME100\"}", backend.lastData("offerwall_code_redeem_redeem"));
        assertTrue(out().contains("UnitySendMessage Obj OnAddCoin 100"));
        assertEquals(100, backend.coins("u1"));
        call("tap OK");
        // The same code in capitals counts as already used and adds nothing.
        call("type OfferWallCodeRedeemOfferRedeemCodeEditText WELCOME100");
        call("tap OfferWallCodeRedeemOfferRedeemButton");
        assertTrue(out().contains("Dialog: Error | This code has already been used. | OK"));
        assertEquals(100, backend.coins("u1"));
        call("tap OK");

        // the game comes back to the front while a redeem is under way: every wait closes
        call("type OfferWallCodeRedeemOfferRedeemCodeEditText GIFT500");
        // Calls the host directly rather than call, so the tap and the return both happen before
        // anything settles or the redeem is answered.
        host.call(UnityHost.tokens("tap OfferWallCodeRedeemOfferRedeemButton"));
        host.call(UnityHost.tokens("return"));
        host.settle(2000);
        // GIFT500 is still credited: 100 plus 500.
        assertEquals(600, backend.coins("u1"));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
