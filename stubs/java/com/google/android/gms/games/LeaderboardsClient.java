// Stand-in for Play Games services (com.google.android.gms.games): only what GoogleGameController calls.
// Scores are written to android.util.Log (tag "PlayGames"); the UI intent has no screen behind it.
package com.google.android.gms.games;

import android.content.Intent;

public class LeaderboardsClient {
    public void submitScore(String leaderboardId, long score) {
        android.util.Log.i("PlayGames", "submitScore " + leaderboardId + " " + score);
    }

    public Intent getAllLeaderboardsIntent() {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }
}
