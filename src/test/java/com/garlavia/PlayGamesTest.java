/*
 * Drives Google Play Games from the Unity side: a failed and a successful sign-in, the signed-in
 * check, the friend query, an achievement unlock and a score, the leaderboard and achievement
 * screens, then sign-out. The player and friends come from system properties set before each
 * sign-in. The unlock and score calls are checked in the PlayGames log tag.
 */
package com.garlavia;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayGamesTest extends HostTest {
    @Test
    public void unitySignsInReportsAndQueriesFriendsThroughPlayGames() throws Exception {
        login("u1");
        // An empty player id makes this first sign-in fail, so OnFail is sent with an empty
        // message.
        System.setProperty("playgames.player.id", "");
        call("LoginGPGS Obj OnOk OnFail");
        System.setProperty("playgames.player.id", "g-7");
        // Friends are given as id|name|image entries separated by semicolons; the SDK sends them
        // back with <sp> between fields and <frsp> between friends.
        System.setProperty("playgames.friends", "f-1|Ann|http://a/1.png;f-2|Bob|http://a/2.png");
        call("LoginGPGS Obj OnOk OnFail");
        call("IsLoginGPGS");
        call("QueryGPGSFriends Obj OnFriends");
        call("GPGSReportProgress ach_1");
        call("GPGSReportScore lb_1 123.7");
        GarlaviaSdk.showGoogleGameLeaderboard(host.top());
        GarlaviaSdk.showGoogleGameAchievement(host.top());
        host.settle(500);
        call("LogoutGPGS");
        call("IsLoginGPGS");

        String out = out();
        assertTrue(out, out.contains("UnitySendMessage Obj OnFail \n"));
        assertTrue(out, out.contains("UnitySendMessage Obj OnOk g-7,Player One,https://img.example/players/g-player-1.png\n"));
        // IsLoginGPGS must print true right after the success message.
        assertTrue(out, out.contains("OnOk g-7,Player One,https://img.example/players/g-player-1.png\n-> true\n"));
        assertTrue(out, out.contains("UnitySendMessage Obj OnFriends f-1<sp>Ann<sp>http://a/1.png<frsp>f-2<sp>Bob<sp>http://a/2.png\n"));
        assertTrue(out, out.contains("act=com.google.android.gms.games.SHOW_LEADERBOARDS"));
        assertTrue(out, out.contains("act=com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
        // The output must end with the leaderboard intent line followed by "-> false": LogoutGPGS
        // printed nothing and the player is signed out.
        assertTrue(out, out.endsWith("SHOW_LEADERBOARDS }\n-> false\n"));
        // The score 123.7 is logged as 123.
        assertEquals("[unlock ach_1, submitScore lb_1 123]",
                ShadowLog.getLogsForTag("PlayGames").stream().map(l -> l.msg).collect(Collectors.toList()).toString());
        assertTrue(backend.lastData("device_user_info_update"), backend.lastData("device_user_info_update").contains("\"google_id\":\"g-7\""));
    }
}
