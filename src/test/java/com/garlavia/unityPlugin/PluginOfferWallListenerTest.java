/*
 * Checks that coin rewards follow the offer-wall listener set by SetOfferWallListener: after two
 * taps on the shown wall, 50 coins reach Obj2.OnCoins2 and nothing reaches Obj.OnAddCoin.
 */
package com.garlavia.unityPlugin;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PluginOfferWallListenerTest extends PluginHostTest {
    @Test
    public void coinsGoToTheListenerSetLast() throws Exception {
        login("u1");
        call("SetOfferWallListener Obj2 OnCoins2 a b c");
        call("ShowOfferWall");
        call("tap OfferWallSignButton");
        call("tap OfferWallContributionSignButton");
        assertTrue(out(), out().contains("UnitySendMessage Obj2 OnCoins2 50\n"));
        assertFalse(out(), out().contains("UnitySendMessage Obj OnAddCoin"));
    }
}
