/*
 * Drives the older PluginActivity bridge through the host's text commands and checks what reaches
 * Unity. The first test signs in to Google+, reads the profile getters, and queries friends and
 * then guests. It then signs out and checks that the getters are cleared. The second test loads
 * and displays a legacy interstitial twice, first with a unit id and then with an empty one. Each
 * call passes one command line whose quoted words stay one argument, and out() gives the
 * UnitySendMessage lines checked at the end.
 */
package com.garlavia.unityPlugin;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PluginGooglePlusAndAdTest extends PluginHostTest {
    @Test
    public void googlePlusSignsInGivesProfileFriendsAndGuestsThenSignsOut() throws Exception {
        // The target object name comes first, then the success and failure method names; a
        // successful sign-in reaches Unity as OnGPOk with the text "nothing".
        call("LoginGooglePlus Obj OnGPOk OnGPFail");
        assertTrue(PluginActivity.IsLoginGooglePlus());
        assertEquals("100000000000000000001", PluginActivity.GetGooglePlusID());
        assertEquals("Plus Player", PluginActivity.GetGooglePlusDisplayName());
        assertEquals("https://plus.example/photo/100000000000000000001.jpg", PluginActivity.GetGooglePlusImageUrl());
        // The friends answer is one comma-joined list of id, name and photo URL triples, friend A
        // then friend B, as asserted below.
        call("QueryGooglePlusFriends Obj OnFriends");
        // only 21-digit numbers are asked for: the 20-digit and the lettered ids are left out
        call("QueryGooglePlusGuests \" 100000000000000000003,10000000000000000002,10000000000000000000x\" Obj OnGuests");
        // After sign-out IsLoginGooglePlus is false and the id getter gives null, so the profile
        // is dropped, not kept for the next sign-in.
        call("LogoutGooglePlus");
        assertFalse(PluginActivity.IsLoginGooglePlus());
        assertNull(PluginActivity.GetGooglePlusID());
        String out = out();
        assertTrue(out, out.contains("UnitySendMessage Obj OnGPOk nothing\n"));
        assertTrue(out, out.contains("UnitySendMessage Obj OnFriends 100000000000000000002,Plus Friend A,https://plus.example/photo/100000000000000000002.jpg,"
                + "100000000000000000003,Plus Friend B,https://plus.example/photo/100000000000000000003.jpg\n"));
        // The quoted guest list begins with a space, yet its first id still comes back, so the
        // guest answer holds just that one triple.
        assertTrue(out, out.contains("UnitySendMessage Obj OnGuests 100000000000000000003,Plus Friend B,https://plus.example/photo/100000000000000000003.jpg\n"));
    }

    @Test
    public void legacyInterstitialLoadsShowsClosesOrFails() throws Exception {
        // The arguments are the unit id, the object name, and the loaded, failed and closed method
        // names.
        call("LoadInterstitialAd unit-1 Ad OnLoaded OnFailed OnClosed");
        call("DisplayInterstitial");
        // With an empty unit id Unity gets OnFailed2, and the display after it never sends
        // OnClosed2.
        call("LoadInterstitialAd \"\" Ad OnLoaded2 OnFailed2 OnClosed2");
        call("DisplayInterstitial");
        String out = out();
        assertTrue(out, out.contains("UnitySendMessage Ad OnLoaded nothing\n"));
        assertTrue(out, out.contains("UnitySendMessage Ad OnClosed nothing\n"));
        assertTrue(out, out.contains("UnitySendMessage Ad OnFailed2 nothing\n"));
        assertFalse(out, out.contains("OnClosed2"));
    }
}
