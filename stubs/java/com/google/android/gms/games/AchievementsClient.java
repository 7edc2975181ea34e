// Stand-in for Play Games services (com.google.android.gms.games): only what GoogleGameController calls.
// Unlocks are written to android.util.Log (tag "PlayGames"); the UI intent has no screen behind it.
package com.google.android.gms.games;

import android.content.Intent;

public class AchievementsClient {
    public void unlock(String achievementId) {
        android.util.Log.i("PlayGames", "unlock " + achievementId);
    }

    public Intent getAchievementsIntent() {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }
}
