// Stand-in for Play Games services (com.google.android.gms.games): only what GoogleGameController calls.
package com.google.android.gms.games;

/**
 * A plain value class in this stub, while the library's Player is an interface.
 */
public class Player {
    private final String playerId;
    private final String displayName;
    private final String iconImageUrl;

    Player(String playerId, String displayName, String iconImageUrl) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.iconImageUrl = iconImageUrl;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }
}
