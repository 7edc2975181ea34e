/*
 * Takes a download offer from accept to redeem: accept opens the store, and once the app is
 * installed, redeem pays the prize once and launches the app. A second user with a bare install,
 * which has no launchable screen, still gets the prize. The middle part checks that a screen
 * destroyed before its answer stays hidden.
 */
package com.garlavia;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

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
        // Accepting posts the offer's wall_id to the backend.
        assertEquals("{\"wall_id\":1}", backend.lastData("offerwall_download_accept"));

        // the player leaves a screen before its offer arrives: the left screen builds nothing and starts no countdown
        assertEquals(View.INVISIBLE, leftBeforeItsAnswer(OfferWallDownloadOfferActivity.class, new Intent().putExtra("wall_id", 1))
                .findViewById(R.id.OfferWallDownloadOfferLayout).getVisibility());

        // Installing the package is what makes the later redeem succeed; return brings the offer
        // wall back.
        call("install com.example.puzzlegarden");
        call("return");
        call("tap Redeem");
        call("tap OK");
        // Redeem both pays the prize and launches the installed app's Main activity.
        assertTrue(out().contains("UnitySendMessage Obj OnAddCoin 300") && out().contains("cmp=com.example.puzzlegarden/.Main"));
        assertEquals(1, out().split("OnAddCoin", -1).length - 1);
        assertEquals(300, backend.coins("u1"));

        // another player's store app has no launcher screen: the prize comes, nothing is opened
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The reinstalled package has no activities, so nothing can be opened on redeem.
        packages.removePackage("com.example.puzzlegarden");
        call("back");
        // The same offer is taken by a second user, and the prize goes to u2.
        call("SetUID u2");
        call("ShowOfferWall");
        call("tap \"Puzzle Garden\"");
        call("tap Accept");
        call("tap OK");
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.puzzlegarden";
        packages.installPackage(app);
        call("return");
        call("tap Redeem");
        assertEquals(300, backend.coins("u2"));
        // Both redeems showed the completion text, though only the first opened an app.
        assertEquals(2, out().split("Task completed! You received 300 Coins.", -1).length - 1);
    }
}
