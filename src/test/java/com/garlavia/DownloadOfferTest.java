package com.garlavia;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DownloadOfferTest extends HostTest {
    @Test
    public void acceptOpensTheStoreAndOnceInstalledRedeemAddsThePrizeOnce() throws Exception {
        call("SetUsingLanguage en_us");
        login("u1");
        call("ShowOfferWall");
        call("tap \"Puzzle Garden\"");
        call("tap Accept");
        call("tap OK");
        assertTrue(out().contains("Intent { act=android.intent.action.VIEW dat=market://"));
        assertEquals("{\"wall_id\":1}", backend.lastData("offerwall_download_accept"));

        call("install com.example.puzzlegarden");
        call("return");
        call("tap Redeem");
        call("tap OK");
        assertTrue(out().contains("UnitySendMessage Obj OnAddCoin 300") && out().contains("cmp=com.example.puzzlegarden/.Main"));
        assertEquals(1, out().split("OnAddCoin", -1).length - 1);
        assertEquals(300, backend.coins("u1"));
    }
}
