/*
 * A NetworkUser built from Play Games player fields, tagged with network "google_game" after the
 * parent constructor runs.
 */
package com.garlavia;

public class GoogleGameUser extends NetworkUser {
    public GoogleGameUser(String playerId, String playerName, String playerAvaterUrl, String playerToken) {
        super(playerId, playerName, playerAvaterUrl, playerToken);
        network = "google_game";
    }
}
