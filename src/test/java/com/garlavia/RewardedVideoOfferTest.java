/*
 * Watches the rewarded video from its offer screen: finishing the ad is reported to the backend
 * and the player stays on the offer screen. Redeem then adds the 20-coin reward in Unity and on
 * the backend.
 */
package com.garlavia;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RewardedVideoOfferTest extends HostTest {
    @Test
    public void closingTheWatchedAdKeepsTheRewardForRedeem() throws Exception {
        call("SetUsingLanguage en_us");
        login("u1");
        // Two seconds of device time let the rewarded ad load before the wall opens.
        call("sleep 2");
        call("ShowOfferWall");
        call("tap Watch a video");
        call("tap OfferWallRewardedVideoAdOfferWatchButton");
        assertTrue(backend.actions().contains("offerwall_rewarded_video_ad_complete"));
        assertEquals("OfferWallRewardedVideoAdOfferActivity", host.top().getClass().getSimpleName());
        call("tap OfferWallRewardedVideoAdOfferRedeemButton");
        assertTrue(out().contains("UnitySendMessage Obj OnAddCoin 20\n"));
        assertEquals(20, backend.coins("u1"));
    }
}
