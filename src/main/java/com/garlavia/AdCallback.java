/*
 * Listener for ad events: clicked, closed and reward granted.
 */
package com.garlavia;

public interface AdCallback {
    void onAdClicked();

    void onAdClosed();

    void onRewarded();
}
