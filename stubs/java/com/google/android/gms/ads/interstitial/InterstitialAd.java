// Stand-in for Google Mobile Ads' InterstitialAd: loads after a short delay for a non-empty unit id; show runs the full-screen callbacks.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

public class InterstitialAd {

    private static final long LOAD_MILLIS = 1000;

    private final String adUnitId;
    private OnPaidEventListener onPaidEventListener;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown = false;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: no ad unit id."));
            } else {
                callback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        }, LOAD_MILLIS);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(Activity activity) {
        boolean reused = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (reused) {
                if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                return;
            }
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(AdValue.forAdUnit(adUnitId));
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
