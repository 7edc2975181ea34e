/*
 * Checks that login leaves the SDK initialised with its config loaded and seven offers.
 */
package com.garlavia;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InitTest extends HostTest {
    @Test
    public void initOfferWallInitialisesTheSdkAndLoadsTheConfig() throws Exception {
        login("u1");
        assertTrue(GarlaviaSdk.isInit);
        assertTrue(GarlaviaSdk.isConfigLoad);
        // On failure the message lists the backend actions, to show which request did not happen.
        assertEquals(backend.actions().toString(), 7, GarlaviaSdk.offerList.size());
    }
}
