/*
 * With a wrong secret the backend refuses the config request made at SetUID, so the config stays
 * unloaded and no offers are cached.
 */
package com.garlavia;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WrongSecretTest extends HostTest {
    @Test
    public void aWrongSecretIsRefusedByTheBackend() throws Exception {
        call("InitOfferWall demo-app wrong-secret Obj OnAddCoin x");
        call("SetUID u1");
        assertTrue(backend.actions().contains("config_get"));
        assertFalse(GarlaviaSdk.isConfigLoad);
        assertTrue(GarlaviaSdk.offerList.isEmpty());
    }
}
