/*
 * Checks the app-info calls the game makes and that the device id GetIMEI returns stays the same
 * when the cached field is cleared.
 */
package com.garlavia;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppInfoTest extends HostTest {
    @Test
    public void theGameReadsItsVersionNamesAndAStableDeviceId() throws Exception {
        call("GetVersionName");
        call("GetVersionCode");
        call("GetPackageName");
        call("GetAppName");
        call("GetIMEI");
        call("ToastMessage \"Saved!\" false");
        assertTrue(out(), out().contains("-> 1.0\n-> 1\n-> com.garlavia\n-> Garlavia\n"));
        assertTrue(out(), out().contains("Toast: Saved!"));
        // Pulls the 36-character id printed by GetIMEI out of the output.
        String id = out().replaceAll("(?s).*-> ([0-9a-f-]{36})\n.*", "$1");
        assertTrue(id, Util.isUUIDValid(id));

        // An empty deviceId makes GetIMEI fetch the id again, and it must come back unchanged.
        GarlaviaSdk.deviceId = ""; // the next start of the game
        assertEquals(id, com.galrolix.unity.UnityActivity.GetIMEI());
    }
}
