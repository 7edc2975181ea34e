// Stand-in for Play Games services (com.google.android.gms.games): only what GoogleGameController calls.
// Answers directly instead of through a Task. The player comes from the Java system properties
// playgames.player.id, playgames.player.name and playgames.player.image; the friends from
// playgames.friends, written "id|name|imageUrl;id|name|imageUrl".
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

public class PlayersClient {
    // null when nobody is signed in
    public Player getCurrentPlayer() {
        if (!new GamesSignInClient().isAuthenticated()) {
            return null;
        }
        return new Player(System.getProperty("playgames.player.id", "g-player-1"),
                System.getProperty("playgames.player.name", "Player One"),
                System.getProperty("playgames.player.image", "https://img.example/players/g-player-1.png"));
    }

    // empty when nobody is signed in
    public List<Player> loadFriends(int pageSize, boolean forceReload) {
        // forceReload is ignored and no later page follows, unlike the real paged friends list.
        List<Player> friends = new ArrayList<>();
        if (!new GamesSignInClient().isAuthenticated()) {
            return friends;
        }
        String setting = System.getProperty("playgames.friends",
                "g-friend-1|Friend One|https://img.example/players/g-friend-1.png;g-friend-2|Friend Two|https://img.example/players/g-friend-2.png");
        for (String entry : setting.split(";")) {
            String[] fields = entry.split("\\|", -1);
            if (fields.length == 3 && friends.size() < pageSize) {
                friends.add(new Player(fields[0], fields[1], fields[2]));
            }
        }
        return friends;
    }
}
