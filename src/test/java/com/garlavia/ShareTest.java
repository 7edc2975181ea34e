/*
 * Checks sharing. A Share call before init does nothing. A share through the system chooser that
 * returns OK is logged once to the backend. A cancelled share reports false to its callback, adds
 * no log and leaves the game screen on top.
 */
package com.garlavia;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShareTest extends HostTest {
    /**
     * Counts the share_log requests the backend has received.
     */
    private long shareLogs() {
        return backend.actions().stream().filter("share_log"::equals).count();
    }

    @Test
    public void aCompletedShareIsLoggedAndACancelledOneFails() throws Exception {
        call("Share early content http://example.com"); // before init: nothing, no crash
        login("u1");
        // Each quoted argument stays one word, spaces included.
        call("Share \"Beat my score\" \"I scored 1200\" http://example.com/game");
        assertTrue(host.top() instanceof ShareActivity);
        assertTrue(out(), out().contains("Chooser: Intent { act=android.intent.action.SEND typ=text/plain"));
        assertTrue(out(), out().contains("android.intent.extra.SUBJECT=Beat my score, android.intent.extra.TEXT=I scored 1200"));
        call("result ok");
        assertEquals(1, shareLogs());
        assertTrue(host.top().getClass().getSimpleName(), host.top() instanceof com.galrolix.unity.UnityActivity);

        // A one-element array lets the anonymous callback store its result.
        Boolean[] shared = new Boolean[1];
        GarlaviaSdk.shareMessage(host.top(), "t", "m", null, new ShareCallback() {
            @Override
            public void onShare(boolean result) {
                shared[0] = result;
            }
        });
        // Lets the share screen start, so that "result cancel" has a pending request to answer.
        host.settle(1000);
        call("result cancel");
        assertEquals(false, shared[0]);
        assertEquals(1, shareLogs());
        assertTrue(host.top() instanceof com.galrolix.unity.UnityActivity);
    }
}
