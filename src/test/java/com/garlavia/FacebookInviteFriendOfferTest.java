/*
 * Checks that tapping share on the invite-friends offer, when the invite reports no share, sends
 * no share request and adds no coins.
 */
package com.garlavia;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FacebookInviteFriendOfferTest extends HostTest {
    @Test
    public void inviteReloadsTheOfferWithoutAShareSinceTheInviteDialogIsGone() throws Exception {
        call("SetUsingLanguage en_us");
        login("u1");
        call("ShowOfferWall");
        call("tap \"Invite friends\"");
        assertTrue(out().contains("Screen: OfferWallFacebookInviteFriendOfferActivity \"Invite Facebook Friends\""));
        call("tap OfferWallFacebookInviteFriendOfferShareButton");
        // FacebookController.invite reports no share: nothing is sent, the offer is fetched again
        assertEquals(2, Collections.frequency(backend.actions(), "offerwall_facebook_invite_friend_get"));
        assertFalse(backend.actions().contains("offerwall_facebook_invite_friend_share"));
        assertFalse(out().contains("OnAddCoin"));
    }
}
