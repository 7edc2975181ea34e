/*
 * Ad kinds keying AdController's show logs, eCPM estimates and placement unit lists.
 */
package com.garlavia;

public enum AdType {
    Rewarded, Interstitial, RewardedInterstitial
}
