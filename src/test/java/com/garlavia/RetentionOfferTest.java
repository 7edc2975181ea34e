/*
 * Runs the retention offer end to end, with the target app installed first. The open button
 * launches that app's launcher activity. After the user returns, redeem sends the retention id and
 * adds 80 coins in Unity and on the backend.
 */
package com.garlavia;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RetentionOfferTest extends HostTest {
    @Test
    public void openTheInstalledAppThenRedeemAddsThePrize() throws Exception {
        // Installing first gives the package the .Main launcher activity that the open button
        // starts.
        call("install com.example.puzzlegarden");
        call("SetUsingLanguage en_us");
        login("u1");
        call("ShowOfferWall");
        call("tap \"Daily visit\"");
        call("tap OfferWallRetentionOfferOpenButton");
        // The component printed is the one the host registered at install.
        assertTrue(out().contains("cmp=com.example.puzzlegarden/.Main"));
        call("return");
        call("tap OfferWallRetentionOfferRedeemButton");
        assertEquals("{\"retention_id\":2}", backend.lastData("offerwall_retention_redeem"));
        assertTrue(out().contains("UnitySendMessage Obj OnAddCoin 80"));
        assertEquals(80, backend.coins("u1"));

        // the player leaves the screen before its offer (now counting down) arrives: the left screen starts no countdown
        assertEquals(View.INVISIBLE, leftBeforeItsAnswer(OfferWallRetentionOfferActivity.class, new Intent().putExtra("retention_id", 2))
                .findViewById(R.id.OfferWallRetentionOfferScrollLayout).getVisibility());
    }
}
