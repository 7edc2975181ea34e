/*
 * Checks the like-page offer: like opens a Facebook page, and redeem then posts the page id and
 * adds 60 coins.
 */
package com.garlavia;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LikePageOfferTest extends HostTest {
    @Test
    public void likeOpensThePageThenRedeemAddsThePrize() throws Exception {
        call("SetUsingLanguage en_us");
        login("u1");
        call("ShowOfferWall");
        call("tap \"Like our page\"");
        call("tap OfferWallLikePageOfferLikeButton");
        assertTrue(out().contains("dat=https://www.facebook.com/"));
        call("return");
        call("tap OfferWallLikePageOfferRedeemButton");
        // Redeem sends the offer's like_page_id, 3.
        assertEquals("{\"like_page_id\":3}", backend.lastData("offerwall_like_page_redeem"));
        assertTrue(out().contains("UnitySendMessage Obj OnAddCoin 60"));
        assertEquals(60, backend.coins("u1"));
    }
}
