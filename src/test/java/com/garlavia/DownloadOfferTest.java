package com.garlavia;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

        // installed from the store: a package with a launcher activity
        ComponentName main = new ComponentName("com.example.puzzlegarden", "com.example.puzzlegarden.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        call("return");
        call("tap Redeem");
        call("tap OK");
        assertTrue(out().contains("UnitySendMessage Obj OnAddCoin 300") && out().contains("cmp=com.example.puzzlegarden/.Main"));
        assertEquals(1, out().split("OnAddCoin", -1).length - 1);
        assertEquals(300, backend.coins("u1"));
    }
}
