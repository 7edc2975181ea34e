/*
 * Runs the rate offer end to end: accept it, confirm the accepted dialog and then the rate dialog
 * that leads to the store. After coming back, redeeming adds 100 coins both in Unity and on the
 * backend.
 */
package com.garlavia;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RateOfferTest extends HostTest {
    @Test
    public void acceptThenRateInTheStoreThenRedeemAddsThePrize() throws Exception {
        login("u1");
        call("ShowOfferWall");
        call("tap \"Rate us\"");
        call("tap OfferWallRateOfferAcceptButton");
        call("tap 確定"); // accepted; the rate dialog follows
        call("tap 確定"); // to the store
        assertTrue(out().contains("Intent { act=android.intent.action.VIEW dat=market://"));
        // "return" restarts the top screen, as when the user comes back from the store.
        call("return");
        call("tap OfferWallRateOfferRedeemButton");
        assertTrue(out().contains("UnitySendMessage Obj OnAddCoin 100"));
        assertEquals(100, backend.coins("u1"));
    }
}
