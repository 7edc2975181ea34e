/*
 * Holds a player's id, name, avatar URL and token, all fixed by the constructor, plus a network
 * label that starts empty.
 */
package com.garlavia;

public class NetworkUser {

    private String playerId;
    private String playerName;
    private String playerAvaterUrl;
    private String playerToken;
    /**
     * Protected and non-final, so subclasses or same-package code can set the label; otherwise
     * getNetwork returns "".
     */
    protected String network = "";

    public NetworkUser(String playerId, String playerName, String playerAvaterUrl, String playerToken) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.playerAvaterUrl = playerAvaterUrl;
        this.playerToken = playerToken;
    }

    public String getPlayerId() { return playerId; }
    public String getNetwork() {
        return network;
    }
    public String getPlayerName() { return playerName; }
    public String getPlayerAvaterUrl() {
        return playerAvaterUrl;
    }
    public String getPlayerToken() { return playerToken; }
}
