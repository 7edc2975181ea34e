package com.garlavia;

/**
 * Implemented by the game; the heartbeat reads getCoin and getWinRate once a minute.
 */
public interface GarlaviaSdkListener {
    /**
     * trigger after an offer reward is granted
     *
     * @param amount is the amount of coins added
     */
    void onAddCoin(int amount);

    /** the player's coins, reported by the heartbeat */
    double getCoin();

    /** the player's win rate, reported by the heartbeat */
    double getWinRate();
}
