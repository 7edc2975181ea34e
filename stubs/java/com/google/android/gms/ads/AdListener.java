// Stand-in for Google Mobile Ads' legacy AdListener (int error codes), used by the legacy InterstitialAd and AdView.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
