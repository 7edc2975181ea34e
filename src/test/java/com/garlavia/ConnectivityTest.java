/*
 * Checks the periodic network check. With no active network an error dialog appears within a few
 * seconds and comes back after each OK. It stops once the network returns or the game's activity
 * has finished.
 */
package com.garlavia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ConnectivityTest extends HostTest {
    private static final String DIALOG = "Dialog: Error | Connection error. Please check your network and try again. | OK";

    @Test
    public void withoutNetworkTheConnectionDialogComesBackUntilTheNetworkDoes() throws Exception {
        call("SetUsingLanguage en_us");
        login("u1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric reports no connection when the active network info is null.
        shadowOf(cm).setActiveNetworkInfo(null);
        call("sleep 3");
        assertEquals(1, count(DIALOG));
        call("tap OK");
        // Tapping OK while still offline shows the dialog again at once.
        assertEquals(2, count(DIALOG));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The network is back, so this OK ends the dialogs.
        call("tap OK");
        call("sleep 3");
        assertEquals(2, count(DIALOG));
        // the game's activity is gone: the check ends and asks nothing on its dead window
        shadowOf(cm).setActiveNetworkInfo(null);
        host.top().finish();
        call("sleep 3");
        assertEquals(2, count(DIALOG));
    }

    /**
     * Counts literal matches of the text; the -1 limit keeps trailing empty pieces so a match at
     * the very end is counted.
     */
    private int count(String text) throws Exception {
        return out().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }
}
