// Part of the Google Mobile Ads stand-in: what its full-screen ads share. Loads succeed after a short delay for a non-empty
// unit id; show runs the full-screen callbacks in order with a paid event, and a second show of the same ad fails.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.gson.JsonObject;

import java.util.function.Consumer;
import java.util.function.Function;

public abstract class FullScreenAdStandIn {

    private static final long LOAD_MILLIS = 1000;

    protected final String adUnitId;
    private OnPaidEventListener onPaidEventListener;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown = false;

    protected FullScreenAdStandIn(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected static <T> void load(String adUnitId, Function<String, T> ad, Consumer<T> onLoaded, Consumer<LoadAdError> onFailed) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                onFailed.accept(new LoadAdError(1, "Invalid request: no ad unit id."));
            } else {
                onLoaded.accept(ad.apply(adUnitId));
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

    // Shown, impression, paid event, then what the ad gives (the reward, if any), then dismissed.
    protected void show(Runnable gives) {
        boolean reused = shown;
        shown = true;
        // Dismisses at once with no user; the real ad stays up until closed.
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
            gives.run();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }

    // The reward of stubs/ads.json.
    protected static void reward(OnUserEarnedRewardListener rewardListener) {
        JsonObject reward = MobileAds.standInData().getAsJsonObject("reward");
        int amount = reward.get("amount").getAsInt();
        String type = reward.get("type").getAsString();
        rewardListener.onUserEarnedReward(new RewardItem() {
            @Override
            public int getAmount() {
                return amount;
            }

            @Override
            public String getType() {
                return type;
            }
        });
    }
}
