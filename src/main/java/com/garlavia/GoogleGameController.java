/*
 * Wraps Play Games sign-in, achievements, leaderboards and friends behind static methods that take
 * the calling Activity. init must run first, since login and getFriendList post their callbacks
 * through the main-looper handler it creates. A successful login also copies the player's id and
 * name into the SDK's device user and syncs it. The leaderboard and achievement screens are
 * started for result with the request codes below.
 */
package com.garlavia;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

import java.util.ArrayList;

class GoogleGameController {
    /**
     * Request codes for startActivityForResult, letting the activity's result handler tell the
     * leaderboard screen from the achievement screen.
     */
    static final int RC_LEADERBOARD = 9004;
    static final int RC_ACHIEVEMENT = 9005;
    /**
     * Largest number of friends asked for in the single loadFriends call.
     */
    static final int FRIEND_PAGE_SIZE = 200;
    private static Handler handler = null;

    static void init(Activity activity) {
        handler = new Handler(Looper.getMainLooper());
    }

    // Calls back with the player, or with null when the sign-in fails.
    static void login(Activity activity, final GoogleGameLoginCallback callback) {
        GamesSignInClient signInClient = PlayGames.getGamesSignInClient(activity);
        Player player = null;
        // signIn is tried only when the client is not already authenticated, because || stops at
        // the first true operand.
        if (signInClient.isAuthenticated() || signInClient.signIn()) {
            player = PlayGames.getPlayersClient(activity).getCurrentPlayer();
        }
        final GoogleGameUser user = player == null ? null : new GoogleGameUser(player.getPlayerId(), player.getDisplayName(), player.getIconImageUrl(), null);
        Log.v("GoogleGameController login: " + (user == null ? "failed" : user.getPlayerId()));
        // The device user is updated only when login produced a player and the SDK already has a
        // device user.
        if (user != null && GarlaviaSdk.deviceUser != null) {
            GarlaviaSdk.deviceUser.setGoogleID(user.getPlayerId());
            GarlaviaSdk.deviceUser.setGoogleName(user.getPlayerName());
            GarlaviaSdk.deviceUser.sync();
        }
        // Posting to the main looper runs the callback on the main thread rather than inline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished(user);
            }
        });
    }

    static void logout(Activity activity) {
        PlayGames.getGamesSignInClient(activity).signOut();
    }

    static void unlockAchievements(Activity activity, String achievementId) {
        PlayGames.getAchievementsClient(activity).unlock(achievementId);
    }

    static void submitScore(Activity activity, String leaderboardId, double score) {
        // The cast drops any fraction, so a score of 12.9 is submitted as 12.
        PlayGames.getLeaderboardsClient(activity).submitScore(leaderboardId, (long) score);
    }

    static void showLeaderboard(Activity activity) {
        activity.startActivityForResult(PlayGames.getLeaderboardsClient(activity).getAllLeaderboardsIntent(), RC_LEADERBOARD);
    }

    static void showAchievement(Activity activity) {
        activity.startActivityForResult(PlayGames.getAchievementsClient(activity).getAchievementsIntent(), RC_ACHIEVEMENT);
    }

    static boolean isSignedIn(Activity activity) {
        return PlayGames.getGamesSignInClient(activity).isAuthenticated();
    }

    // Calls back with the friends, an empty list when nobody is signed in.
    static void getFriendList(Activity activity, final GetFriendListCallback callback) {
        final ArrayList<GoogleUser> friendList = new ArrayList<>();
        for (Player friend : PlayGames.getPlayersClient(activity).loadFriends(FRIEND_PAGE_SIZE, false)) {
            friendList.add(new GoogleUser(friend.getPlayerId(), friend.getDisplayName(), friend.getIconImageUrl()));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished(friendList);
            }
        });
    }
}
