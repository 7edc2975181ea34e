package com.garlavia.unityPlugin;

import com.garlavia.GarlaviaSdkListener;
import com.unity3d.player.UnityPlayer;

/*
 * Hands the coins the offer wall adds to Unity (object listenerObjName, method callbackName, the amount as text),
 * and gives the SDK the coin and win rate Unity reported through PluginActivity.
 */
class ExOfferwallListener implements GarlaviaSdkListener {
    private final String listenerObjName;
    private final String callbackName;

    ExOfferwallListener(String listenerObjName, String callbackName) {
        this.listenerObjName = listenerObjName;
        this.callbackName = callbackName;
    }

    @Override
    public void onAddCoin(int amount) {
        PluginActivity.PrintLog("[Plugin] onAddCoin = " + amount);
        // Unity receives the amount as decimal text and parses it on its side.
        UnityPlayer.UnitySendMessage(listenerObjName, callbackName, Integer.toString(amount));
    }

    @Override
    public double getCoin() {
        // Returns whatever PluginActivity last holds; the SDK reads it on each heartbeat.
        return PluginActivity.currency;
    }

    @Override
    public double getWinRate() {
        return PluginActivity.winRate;
    }
}
