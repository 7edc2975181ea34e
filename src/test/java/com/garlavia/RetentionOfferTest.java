package com.garlavia;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RetentionOfferTest extends HostTest {
    @Test
    public void openTheInstalledAppThenRedeemAddsThePrize() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName main = new ComponentName("com.example.puzzlegarden", "com.example.puzzlegarden.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addActivityIfNotPresent(main);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);

        call("SetUsingLanguage en_us");
        login("u1");
        call("ShowOfferWall");
        call("tap \"Daily visit\"");
        call("tap OfferWallRetentionOfferOpenButton");
        assertTrue(out().contains("cmp=com.example.puzzlegarden/.Main"));
        call("return");
        call("tap OfferWallRetentionOfferRedeemButton");
        assertEquals("{\"retention_id\":2}", backend.lastData("offerwall_retention_redeem"));
        assertTrue(out().contains("UnitySendMessage Obj OnAddCoin 80"));
        assertEquals(80, backend.coins("u1"));
    }
}
