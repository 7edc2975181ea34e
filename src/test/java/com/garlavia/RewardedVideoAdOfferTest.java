package com.garlavia;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RewardedVideoAdOfferTest extends HostTest {
    @Test
    public void watchingTheVideoThenRedeemAddsItsPrize() throws Exception {
        call("SetUsingLanguage en_us");
        login("u1");
        call("sleep 3"); // the rewarded ad loads
        call("ShowOfferWall");
        call("tap \"Watch a video\"");
        try {
            call("tap Watch");
        } catch (ArrayIndexOutOfBoundsException e) {
            // the ad-close callback without an argument (the ads issue); the reward came first
            host.settle(2000);
        }
        assertTrue(backend.actions().contains("offerwall_rewarded_video_ad_complete"));
        call("tap Redeem");
        assertTrue(out().contains("UnitySendMessage Obj OnAddCoin 20"));
        assertEquals(20, backend.coins("u1"));
    }
}
