package com.garlavia;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DeepLinkTest extends HostTest {
    @Test
    public void utmLinkStoresTheReferrerSendsItOnceAndRelaunchesTheGame() throws Exception {
        // before InitOfferWall the referrer is only stored; Init sends it
        call("open \"garlavia://open?utm_source=mail&x=1&utm_campaign=spring\"");
        // The link screen closes by starting the game again.
        assertTrue(out(), out().endsWith("Screen: DeepLinkActivity\nScreen: UnityActivity\n"));
        assertEquals(0, backend.actions().stream().filter("referrer_log"::equals).count());
        login("u1");
        // The x parameter is dropped; the utm keys are sent in key order.
        assertEquals("{\"referrer\":\"utm_campaign=spring&utm_source=mail\"}", backend.lastData("referrer_log"));
        // while the game runs it is sent at once; a link without utm sends nothing
        call("open garlavia://open?utm_term=sale");
        call("open garlavia://open?x=2");
        // A referrer already sent is not sent again: two in all, from Init and utm_term.
        GarlaviaSdk.logReferrer();
        host.settle(500);
        assertEquals(2, backend.actions().stream().filter("referrer_log"::equals).count());
        assertEquals("{\"referrer\":\"utm_term=sale\"}", backend.lastData("referrer_log"));
        assertTrue(out(), out().endsWith("Screen: DeepLinkActivity\nScreen: UnityActivity\n"));
    }
}
