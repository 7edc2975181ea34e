/*
 * Signs in once on the contribution screen, checks that a second sign-in is refused and that coins
 * arrive once, then reads the leaderboard rows in rank order.
 */
package com.garlavia;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ContributionTest extends HostTest {
    @Test
    public void signButtonSignsOnceADayAndTheLeaderboardShowsTheRanks() throws Exception {
        call("SetUsingLanguage en_us");
        login("u1");
        call("ShowOfferWall");
        call("tap OfferWallSignButton");
        // The first sign-in grants 50 coins; the second gets the already-checked-in notice.
        call("tap OfferWallContributionSignButton");
        call("tap OK");
        call("tap OfferWallContributionSignButton");
        assertTrue(out().contains("Dialog: Notice | You have already checked in today. Come back tomorrow! | OK"));
        assertTrue(out().contains("UnitySendMessage Obj OnAddCoin 50"));
        // Only one OnAddCoin appears in the whole output.
        assertEquals(1, out().split("OnAddCoin", -1).length - 1);
        assertEquals(50, backend.coins("u1"));
        call("tap OK");
        call("tap OfferWallContributionMyInfoLeaderboardButton");
        call("screen");
        assertTrue(out().contains(" Leaderboard | Rank | Name | Contribution | 1 | Alice | 40 | 2 | Bob | 20 | 3 | u1 | 10 | 4 | Carol | 5"));

        // the screen is gone before its answer arrives: no countdown starts on it
        assertEquals("", ((TextView) leftBeforeItsAnswer(OfferWallContributionActivity.class, new Intent())
                .findViewById(R.id.OfferWallContributionMyInfoTimeLeft)).getText().toString());
    }
}
