// Stand-in for Google Mobile Ads' InterstitialAd: loads after a short delay for a non-empty unit id; show runs the full-screen callbacks.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;

public class InterstitialAd extends FullScreenAdStandIn {

    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        load(adUnitId, InterstitialAd::new, callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        show(() -> { });
    }
}
