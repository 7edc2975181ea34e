// Stand-in for Play Games services (com.google.android.gms.games): only what GoogleGameController calls.
// Answers directly instead of through a Task. The account is the Java system property
// playgames.player.id (default "g-player-1"); an empty id means there is no account, so sign-in fails.
package com.google.android.gms.games;

public class GamesSignInClient {
    private static boolean authenticated = false;

    public boolean isAuthenticated() {
        return authenticated;
    }

    public boolean signIn() {
        authenticated = !System.getProperty("playgames.player.id", "g-player-1").isEmpty();
        return authenticated;
    }

    public void signOut() {
        authenticated = false;
    }
}
