// Stand-in for Google Mobile Ads' AppOpenAd: loads after a short delay (fails then for an empty unit id, never at once); show runs the full-screen callbacks
// and records the shown ad unit in a public static list that tests read.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.LoadAdError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppOpenAd extends FullScreenAdStandIn {

    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    public static final List<String> shownAdUnits = new CopyOnWriteArrayList<>();

    private AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Orientation is ignored here, unlike the real SDK.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation, AppOpenAdLoadCallback callback) {
        load(adUnitId, AppOpenAd::new, callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        show(() -> shownAdUnits.add(adUnitId));
    }

    public abstract static class AppOpenAdLoadCallback {

        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
