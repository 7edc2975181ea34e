/*
 * Checks that the heartbeat carries the latest coin count and win rate about once a minute, pauses
 * while the offer wall covers the game, and sends a beat as soon as the game returns.
 */
package com.garlavia;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HeartBeatTest extends HostTest {
    private long beats() {
        return backend.actions().stream().filter("heartbeat"::equals).count();
    }

    @Test
    public void heartbeatReportsCoinAndWinRateWhileTheGameIsInFront() throws Exception {
        login("u1");
        call("CurrencyUpdate 1500");
        call("WinRateUpdate 0.55");
        call("sleep 61");
        JSONObject beat = new JSONObject(backend.lastData("heartbeat"));
        assertEquals(1500, beat.getDouble("coin"), 0);
        assertEquals(0.55, beat.getDouble("win_rate"), 0);

        call("ShowOfferWall");
        // The count from here must not grow while the offer wall is in front.
        long paused = beats();
        call("sleep 130");
        assertEquals(paused, beats());
        call("back");
        // Returning to the game sends one beat at once, and the minute cycle then resumes.
        assertEquals(paused + 1, beats());
        call("sleep 60");
        assertEquals(paused + 2, beats());
    }
}
