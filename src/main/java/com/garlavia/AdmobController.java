/*
 * Runs Google Mobile Ads for the app from static state. At init it gathers consent, passes it to
 * the mediation adapters and starts the SDK once ads may be requested. It then loads interstitial,
 * rewarded and rewarded-interstitial ads for every entry listed in AdController.placementAd, plus
 * one app-open ad that is shown when the app comes to the foreground. Fullscreen loads are
 * throttled by a global in-flight counter and a per-list window, and each request stamps a fresh
 * loadId so stale callbacks are ignored. Callers use hasAd and showAd with a type string, and init
 * must run first.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.vungle.ads.VunglePrivacySettings;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every member is static, so one shared state serves the whole process. The Activity passed to
 * init is kept and reused for every load, show and banner placement.
 */
public class AdmobController {

    private final static String LOG_TAG_NAME = "AdmobController";

    /**
     * Set once by init and never cleared. hasAd and showAd return false until it is true, and a
     * second init call returns at once.
     */
    private static boolean isInit = false;

    /**
     * Stored by the first init call and used as the context for SDK startup, every ad request,
     * every show and the banner's parent window.
     */
    private static Activity activity;
    /**
     * Kept so the consent form callback can check canRequestAds on the same object after the form
     * has closed.
     */
    private static ConsentInformation consentInformation;

    /**
     * Overwritten by every successful showAd call. Close and reward events from any fullscreen ad
     * therefore go to whichever callback was registered most recently, whatever its type.
     */
    private static AdCallback adCallback;
    /**
     * Read inside paid-event listeners when the event fires, not when the ad loaded. Each revenue
     * event is tagged with the value the field holds at that moment.
     */
    public static String currentPlacementName = "";
    /**
     * Seconds to wait before retrying a failed fullscreen load, shared by all three types and all
     * placements. Each failure doubles it up to a cap of 60, giving 1, 2, 4, 8, 16, 32, 60, 60.
     * Any successful load resets it to 1.
     */
    private static int retryTime = 1;

    /**
     * The first initializeMobileAdsSdk call flips this flag, so MobileAds.initialize runs at most
     * once even though up to three consent paths call it.
     */
    private static final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Becomes true only in the initialization-complete callback. Until then checkAndStartLoadAllAd
     * and loadAppOpen return without doing anything.
     */
    private static final AtomicBoolean isMobileAdsInitialized = new AtomicBoolean(false);

    /**
     * Fullscreen requests in flight. tryLoadAd raises it before each request, and finishLoadAd
     * lowers it when that request succeeds or fails. Both changes happen while holding the
     * pendingLoadAdList monitor.
     */
    private static int currentLoadingCount = 0;
    /**
     * Serves as the lock object around currentLoadingCount in tryLoadAd and finishLoadAd, and
     * around each start in checkAndStartLoadAd.
     */
    private static Queue<AdObject> pendingLoadAdList = new LinkedList<>();

    /**
     * Global cap on in-flight fullscreen requests. tryLoadAd stops its whole scan once
     * currentLoadingCount reaches this value. The field is public and mutable, so other code can
     * change the cap while the app runs.
     */
    public static int maxConcurrentLoadCount = 15;

    /**
     * Only the first call has any effect. It derives one consent flag and pushes it to the
     * AppLovin, Vungle and MBridge adapters before any SDK starts. It then asks UMP for fresh
     * consent, which may show a form, and starts the SDK from whichever path first finds that ads
     * are allowed. Last, it registers a process-wide foreground observer for app-open ads.
     */
    public static void init(final Activity activity) {
        // A repeated call returns here, so the first Activity stays stored and no second lifecycle
        // observer is added.
        if (isInit) return;

        isInit = true;

        // Stored before any asynchronous work starts, because the consent and initialization
        // callbacks read it.
        AdmobController.activity = activity;

        // The user's decision as the consent form stored it (IAB TCF purpose 1); none stored yet: whether ads may be requested.
        String purposeConsents = PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_PurposeConsents", null);
        // A stored string such as "1011" gives true and "0111" gives false. With nothing stored,
        // UMP's cached canRequestAds result decides the flag.
        boolean hasUserConsent = purposeConsents != null ? purposeConsents.startsWith("1") : UserMessagingPlatform.getConsentInformation(activity).canRequestAds();

        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, activity);
        // The same boolean feeds both Vungle's GDPR setting and its CCPA setting.
        VunglePrivacySettings.setGDPRStatus(hasUserConsent, "1.0.0");
        VunglePrivacySettings.setCCPAStatus(hasUserConsent);

        MBridgeSDK mMBridgeSDK = MBridgeSDKFactory.getMBridgeSDK();
        // MBridge takes consent as 1 or 0. Do-not-track is set to the opposite value, so a user
        // without consent is also marked do-not-track.
        mMBridgeSDK.setConsentStatus(activity, hasUserConsent ? 1 : 0);
        mMBridgeSDK.setDoNotTrackStatus(!hasUserConsent);

        // Built with no options set, so the consent request uses UMP defaults.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // Asynchronous. The first lambda runs once consent status has been refreshed, the second
        // when the refresh fails. The failure path starts nothing itself and leaves SDK startup to
        // the check after this call.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    // The form is shown only when UMP says one is required. The callback runs in
                    // either case: after the form is dismissed, or straight away when no form is
                    // needed.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity,
                            loadAndShowError -> {
                                // On a form error the SDK is started anyway. The canRequestAds
                                // check below may then call initializeMobileAdsSdk a second time,
                                // and the atomic flag makes that call do nothing.
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.v(LOG_TAG_NAME, String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));

                                    // Attempt to initialize the Mobile Ads SDK.
                                    initializeMobileAdsSdk();
                                }

                                // Consent has been gathered.
                                if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk();
                                }
                            }
                    );
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.v(LOG_TAG_NAME, String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            // If consent is not yet usable, SDK startup waits for one of the callbacks above.
            initializeMobileAdsSdk();
        }

        Log.v("Admob init");

        // ProcessLifecycleOwner sends ON_START when the app as a whole comes to the foreground,
        // not per Activity. An observer added while the process is already started gets ON_START
        // at once. At that point no app-open ad has loaded, so showAppOpenIfAvailable simply
        // returns.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            protected void onMoveToForeground() {
                showAppOpenIfAvailable();
            }
        });

    }

    /**
     * Called from up to three consent paths. getAndSet lets only the first caller reach
     * MobileAds.initialize, and later calls return immediately.
     */
    private static void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Loads do not start right after this call; they start only from the completion callback,
        // once the SDK reports it is ready.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                Log.v("Admob init finish");

                // The flag is set and loads are started while holding the placementAd lock.
                // tryLoadAd and checkAndStartLoadAd take the same lock, so their scans cannot
                // interleave with this first start.
                synchronized (AdController.placementAd) {
                    isMobileAdsInitialized.set(true);
                    checkAndStartLoadAllAd();
                }
            }
        });


    }

    /**
     * Runs for every load result, success or failure, before the loadId check. Each request that
     * tryLoadAd counted is therefore uncounted even when its result turns out to be stale. A
     * rescan then refills the freed slot.
     */
    private static void finishLoadAd() {
        Log.v(LOG_TAG_NAME, "finishLoadAd");
        synchronized (pendingLoadAdList) {
            Log.v(LOG_TAG_NAME, "finishLoadAd In");
            currentLoadingCount--;
        }
        // Called after the pendingLoadAdList lock has been released. tryLoadAd takes placementAd
        // first and this lock second, and calling it while holding only this lock would reverse
        // that order.
        tryLoadAd();
    }

    /**
     * Scans every placement and ad type and starts requests for entries flagged needLoad, within
     * two limits. At most maxConcurrentLoadCount requests may be in flight overall, and each list
     * has a window of five consecutive entries. The window opens at the last entry that holds a
     * loaded instance, or at the head of the list when none does, so entries before a loaded one
     * are skipped.
     */
    private static void tryLoadAd() {
        Log.v(LOG_TAG_NAME, "tryLoadAd");

        // Lock order is placementAd, then pendingLoadAdList. checkAndStartLoadAd and the SDK
        // completion callback also take placementAd first.
        synchronized (AdController.placementAd) {
            synchronized (pendingLoadAdList) {
                for (HashMap<AdType, List<AdObject>> adList : AdController.placementAd.values()) {
                    for (Map.Entry<AdType, List<AdObject>> adListPerType : adList.entrySet()) {
                        AdType adType = adListPerType.getKey();
                        List<AdObject> adArray = adListPerType.getValue();
                        // A type whose list is null is skipped.
                        if (adArray == null) continue;

                        AdObject existSuccessAdObject = null;

                        // The loop keeps overwriting, so the last loaded entry in list order is
                        // the one that opens the window.
                        for (AdObject adObject : adArray) {
                            if (adObject.adInstance != null && !adObject.needLoad) {
                                //已经有成功Instance存在
                                existSuccessAdObject = adObject;
                            }
                        }

                        // With no loaded entry, loading is allowed from index 0.
                        boolean canLoad = existSuccessAdObject == null;
                        // Counts every entry inside the window, loaded or not. Example with 8
                        // entries and entry 2 loaded: entries 0 and 1 are skipped, entries 2 to 6
                        // fill the window, requests start only for those among 3 to 6 with
                        // needLoad set, and entry 7 waits.
                        int loading = 0;
                        for (AdObject adObject : adArray) {
                            // Leaves the entire scan, not just this list, once the cap is reached.
                            // The remaining placements wait for the next finishLoadAd or
                            // loadAdObject call to rescan, and the summary log below is not
                            // printed.
                            if (currentLoadingCount >= maxConcurrentLoadCount) return;
                            //同一个Placement 同时加载的广告数不超过5个
                            if (loading >= 5) break;
                            if (adObject == existSuccessAdObject) {
                                //前面的都加载过了
                                canLoad = true;
                            }
                            if (canLoad) {
                                loading++;

                                // Entries already loading or loaded have needLoad false. They
                                // still take a window slot but start no new request.
                                if (adObject.needLoad) {
                                    // Counted before the request is made. Each load method clears
                                    // needLoad under the entry lock, so the next scan will not
                                    // start this entry twice.
                                    currentLoadingCount++;

                                    Log.v(LOG_TAG_NAME, "Start load ad");

                                    // The switch uses the entry's own adType, not the map key it
                                    // was found under.
                                    switch (adObject.adType) {
                                        case Interstitial:
                                            loadInterstitialAd(adObject);
                                            break;
                                        case Rewarded:
                                            loadAd(adObject);
                                            break;
                                        case RewardedInterstitial:
                                            loadRewardedInterstitialAd(adObject);
                                            break;
                                    }
                                }
                            }
                        }

                    }
                }
            }

        }
        Log.v(LOG_TAG_NAME, "Current Loading Ads: " + currentLoadingCount);
    }

    /**
     * Flags one entry for loading and rescans. Whether a request actually starts depends on the
     * window and the cap in tryLoadAd. Called by checkAndStartLoadAd and by the delayed retries in
     * the three load methods.
     */
    private static void loadAdObject(AdObject adObject) {
        // needLoad is set under the entry's own monitor, the same monitor the load methods hold
        // when they clear it.
        synchronized (adObject) {
            adObject.needLoad = true;
        }
        Log.v(LOG_TAG_NAME, "Added log load queue");
        tryLoadAd();
    }

    /**
     * Flags every entry of the given type in all placements and rescans after each one. It runs
     * from checkAndStartLoadAllAd and after a fullscreen ad of that type is dismissed or fails to
     * show. Entries that already hold an ad are flagged as well, and while flagged they no longer
     * count as loaded in tryLoadAd.
     */
    public static void checkAndStartLoadAd(AdType adType) {

        // tryLoadAd is reached while both locks are held here. Java monitors are reentrant, so its
        // nested acquisitions of the same two locks succeed.
        synchronized (AdController.placementAd) {
            for (HashMap<AdType, List<AdObject>> adList : AdController.placementAd.values()) {
                List<AdObject> adArray = adList.get(adType);
                if (adArray == null) continue;
                for (AdObject adObject : adArray) {
                    synchronized (pendingLoadAdList) {
                        // Records that the entry has been started at least once; nothing in this
                        // class clears it.
                        if (!adObject.isStarted) {
                            adObject.isStarted = true;
                        }
                        loadAdObject(adObject);
                    }

                }

            }
        }

    }

    /**
     * Entry point for starting all ad loading. It does nothing until SDK startup completes, so
     * calls made earlier rely on the completion callback calling it again. The app-open ad is
     * requested first, then the three fullscreen types in a fixed order.
     */
    public static void checkAndStartLoadAllAd() {
        if (!isMobileAdsInitialized.get()) return;

        loadAppOpen();

        checkAndStartLoadAd(AdType.Interstitial);
        checkAndStartLoadAd(AdType.Rewarded);
        checkAndStartLoadAd(AdType.RewardedInterstitial);
    }

    /**
     * The single cached app-open ad. It is cleared when it is dismissed or fails to show, and
     * replaced by each successful load.
     */
    private static AppOpenAd appOpenAd = null;
    /**
     * The banner currently attached to the decor view, if any. The next banner show detaches and
     * destroys it.
     */
    private static AdView bannerAdView = null;
    /**
     * Epoch milliseconds at which appOpenAd was loaded; 0 before the first load.
     */
    private static long appOpenLoadTime = 0;
    /**
     * True from show until dismissal or a failed show. While true, a second show is refused.
     */
    private static boolean isAppOpenShowing = false;

    /**
     * Loads one landscape app-open ad for AdController.appOpenAdUnitId and caches it. After a
     * dismissal or a failed show it loads the next ad. After a load failure it retries every 10
     * seconds with no backoff. A null unit id stops app-open loading here.
     */
    public static void loadAppOpen() {
        if (!isMobileAdsInitialized.get()) return;
        if (AdController.appOpenAdUnitId == null) return;
        // Create a new ad request.

        AdRequest adRequest = new AdRequest.Builder().build();
        // Landscape orientation is fixed in the request, whatever orientation the device currently
        // has.
        AppOpenAd.load(
                activity, AdController.appOpenAdUnitId, adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(final AppOpenAd ad) {
                        Log.v(LOG_TAG_NAME, "Ad was loaded.");
                        AdmobController.appOpenAd = ad;
                        // Starts the four-hour freshness window that isAppOpenAdAvailable checks.
                        appOpenLoadTime = (new Date()).getTime();

                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                            @Override
                                                            public void onAdDismissedFullScreenContent() {
                                                                // Called when fullscreen content is dismissed.
                                                                // Set the reference to null so isAppOpenAdAvailable() returns false.
                                                                Log.v(LOG_TAG_NAME, "Ad dismissed fullscreen content.");
                                                                appOpenAd = null;
                                                                isAppOpenShowing = false;

                                                                // Requests the next ad as soon as this one closes,
                                                                // so a later foreground event has one ready.
                                                                loadAppOpen();
                                                            }

                                                            @Override
                                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                                // Called when fullscreen content failed to show.
                                                                // Set the reference to null so isAppOpenAdAvailable() returns false.
                                                                Log.v(LOG_TAG_NAME, adError.getMessage());
                                                                appOpenAd = null;
                                                                isAppOpenShowing = false;

                                                                loadAppOpen();
                                                            }

                                                            @Override
                                                            public void onAdShowedFullScreenContent() {
                                                                // Called when fullscreen content is shown.
                                                                Log.v(LOG_TAG_NAME, "Ad showed fullscreen content.");
                                                            }
                                                        }
                        );
                        // Whole seconds since AdController.appOpenTime, by integer division. A
                        // load that finishes 3.8 s after it gives 3 and the ad is shown at once;
                        // 6.2 s gives 6, and the ad is only cached for the next foreground event.
                        long delta = (new Date().getTime() - AdController.appOpenTime.getTime()) / 1000;
                        if (delta <= 5) {
                            showAppOpenIfAvailable();
                        } else {
                            Log.v(LOG_TAG_NAME, "Not show app open as loading too long");
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.v(LOG_TAG_NAME, loadAdError.getMessage());
                        // Retries on the main thread after a fixed 10 seconds, again after each
                        // failure, until a load succeeds. loadAppOpen's own guards still apply on
                        // each retry.
                        new Handler(Looper.getMainLooper()).postDelayed(AdmobController::loadAppOpen, 10000);
                    }
                });
    }

    /**
     * Works in epoch milliseconds. A load 3 hours ago gives 10,800,000 ms, which is below 4 ×
     * 3,600,000 = 14,400,000, so the result is true. With appOpenLoadTime still 0 the difference
     * is very large and the result is false.
     */
    private static boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - appOpenLoadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * An ad older than four hours counts as unavailable even though it stays in the field.
     */
    private static boolean isAppOpenAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /**
     * Checks, in order, that no app-open ad is showing, that app-open ads are enabled in
     * AdController and that a fresh ad is cached. Called on foreground events and right after a
     * load that finished quickly.
     */
    private static void showAppOpenIfAvailable() {

        if (isAppOpenShowing) {
            Log.v(LOG_TAG_NAME, "The app open ad is already showing.");
            return;
        }
        if (!AdController.adAppOpenEnable) {
            Log.v(LOG_TAG_NAME, "The app open ad is not enable.");
            return;
        }
        if (!isAppOpenAdAvailable()) {
            Log.v(LOG_TAG_NAME, "The app open ad is not ready yet.");
            return;
        }
        Log.v(LOG_TAG_NAME, "Show app open");
        // Set before show, so a foreground event that arrives during the show is refused. Only the
        // content callbacks in loadAppOpen clear it.
        isAppOpenShowing = true;
        appOpenAd.show(activity);
    }

    /**
     * Makes one interstitial request for the entry. A fresh UUID loadId is stored first, and both
     * callbacks compare it with the entry's current loadId, so only the newest request for the
     * entry may install its ad or schedule a retry. On success it attaches revenue reporting and
     * content callbacks. On failure it schedules loadAdObject after retryTime seconds.
     */
    private static void loadInterstitialAd(AdObject adObject) {
        try {
            String adUnitId = adObject.adUnitId;
            Log.v(LOG_TAG_NAME, "InterstitialAd start Load:" + adObject.ecpmFloor + ":" + adUnitId);
            String loadId = UUID.randomUUID().toString();

            // needLoad is cleared together with storing the new loadId under the entry lock.
            // tryLoadAd will not start this entry again while this request is in flight.
            synchronized (adObject) {
                adObject.loadId = loadId;
                adObject.needLoad = false;
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(activity, adUnitId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            Log.v(LOG_TAG_NAME, "InterstitialAd Loaded:" + adObject.ecpmFloor + ":" + adUnitId + ":" + interstitialAd.getAdUnitId());

                            // Releases the slot before the stale check, so a superseded result
                            // still frees its place in the count.
                            finishLoadAd();
                            synchronized (adObject) {
                                // A newer request, such as a retry, replaced loadId after this one
                                // began. This ad is dropped, and the entry keeps whatever the
                                // newer request installs.
                                if (!adObject.loadId.equals(loadId)) {
                                    Log.v(LOG_TAG_NAME, "InterstitialAd loadId mismatch");
                                    return;
                                }
                            }

                            // A success for any ad resets the shared backoff.
                            retryTime = 1;

                            // With needLoad false and an instance set, tryLoadAd treats this entry
                            // as the loaded one and opens the list's window here.
                            adObject.adInstance = interstitialAd;

                            // Runs once per paid impression. AdController.addAdRecord gets the
                            // value only when it is in USD with a known precision, while the
                            // analytics events below are sent for every currency. A
                            // getValueMicros() of 2,500 becomes 2500 / 10^6 = 0.0025.
                            interstitialAd.setOnPaidEventListener(adValue -> {
                                if (adValue.getCurrencyCode().equals("USD") &&
                                        adValue.getPrecisionType() != AdValue.PrecisionType.UNKNOWN) {
                                    AdController.addAdRecord(
                                            AdType.Interstitial,
                                            adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                                }
                                Bundle params = new Bundle();
                                params.putString("currency", adValue.getCurrencyCode());
                                params.putDouble("price", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));

                                // FacebookController receives the same converted value under two
                                // revenue event names and one impression event.
                                Bundle revenueParams = new Bundle();
                                revenueParams.putString("fb_currency", adValue.getCurrencyCode());
                                revenueParams.putDouble("_valueToSum", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                                FacebookController.logEvent("ads_revenue", revenueParams);
                                FacebookController.logEvent("app_revenue", revenueParams);

                                Bundle impressionParams = new Bundle();
                                impressionParams.putString("fb_currency", adValue.getCurrencyCode());
                                impressionParams.putDouble("_valueToSum", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                                FacebookController.logEvent("AdImpression", impressionParams);

                                // The placement name is read when the event fires, along with an
                                // ad_type of Interstitial. The currency code goes through
                                // java.util.Currency.getInstance before it reaches AppsFlyer.
                                Map<String, String> additionalParams = new HashMap<>();
                                additionalParams.put("ad_unit", currentPlacementName);
                                additionalParams.put("ad_type", "Interstitial");
                                AppsFlyerAdRevenue.logAdRevenue("Admob", MediationNetwork.googleadmob, java.util.Currency.getInstance(adValue.getCurrencyCode()), adValue.getValueMicros() * 1.0 / Math.pow(10, 6), additionalParams);
                                // A separate AppsFlyer impression event with empty parameters;
                                // only the interstitial listener sends it.
                                AppsFlyerLib.getInstance().logEvent(activity, "ca_ad_impression", new HashMap());


                                // Logged once under a fixed name and, when the placement name is
                                // non-null, again under a name with the placement appended.
                                // Placement level_end, for example, also gives
                                // ca_ad_impression_level_end.
                                Bundle bundle = new Bundle();
                                bundle.putString("ad_platform", "Admob");
                                bundle.putString("source", "Admob");
                                bundle.putString("ad_format", "Interstitial");
                                bundle.putString("ad_unit_name", currentPlacementName);
                                bundle.putString("currency", adValue.getCurrencyCode());
                                bundle.putDouble("value", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                                FirebaseController.logEvent("ca_ad_impression", bundle);
                                if (currentPlacementName != null) {
                                    Bundle bundle_ = new Bundle();
                                    bundle_.putString("ad_platform", "Admob");
                                    bundle_.putString("source", "Admob");
                                    bundle_.putString("ad_format", "Interstitial");
                                    bundle_.putString("ad_unit_name", currentPlacementName);
                                    bundle_.putString("currency", adValue.getCurrencyCode());
                                    bundle_.putDouble("value", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                                    FirebaseController.logEvent("ca_ad_impression_" + currentPlacementName, bundle_);
                                }
                            });

                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                                            @Override
                                                                            public void onAdClicked() {
                                                                                // Called when a click is recorded for an ad.
                                                                                Log.v(LOG_TAG_NAME, "Ad was clicked.");
                                                                            }

                                                                            @Override
                                                                            public void onAdDismissedFullScreenContent() {
                                                                                // Called when ad is dismissed.
                                                                                // Set the ad reference to null so you don't show the ad a second time.
                                                                                Log.v(LOG_TAG_NAME, "Ad dismissed fullscreen content.");
                                                                                // Clearing the instance makes the entry count as not
                                                                                // loaded. The rescan below then flags every
                                                                                // interstitial entry for a new request.
                                                                                adObject.adInstance = null;
                                                                                // This is the callback stored by the latest showAd
                                                                                // call, whatever type that call showed.
                                                                                if (adCallback != null) {
                                                                                    adCallback.onAdClosed();
                                                                                }

                                                                                checkAndStartLoadAd(AdType.Interstitial);
                                                                            }

                                                                            @Override
                                                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                                                // Called when ad fails to show.
                                                                                Log.v(LOG_TAG_NAME, "Ad failed to show fullscreen content.");
                                                                                // A failed show is handled like a dismissal, so the
                                                                                // caller still receives onAdClosed and a reload
                                                                                // begins.
                                                                                adObject.adInstance = null;
                                                                                if (adCallback != null) {
                                                                                    adCallback.onAdClosed();
                                                                                }

                                                                                checkAndStartLoadAd(AdType.Interstitial);
                                                                            }

                                                                            @Override
                                                                            public void onAdImpression() {
                                                                                // Called when an impression is recorded for an ad.
                                                                                Log.v(LOG_TAG_NAME, "Ad recorded an impression.");
                                                                            }

                                                                            @Override
                                                                            public void onAdShowedFullScreenContent() {
                                                                                // Called when ad is shown.
                                                                                Log.v(LOG_TAG_NAME, "Ad showed fullscreen content.");
                                                                            }
                                                                        }
                            );
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.v(LOG_TAG_NAME, adUnitId + ":" + loadAdError.toString());

                            // Frees the slot even if the retry below is later dropped.
                            finishLoadAd();

                            // The retry runs on the main thread after the current backoff. Three
                            // failures in a row, across any ads, wait 1, 2 and 4 seconds.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Retries only if no newer request has replaced loadId in the
                                    // meantime. An entry that another path already reloaded is not
                                    // requested again from here.
                                    synchronized (adObject) {
                                        if (adObject.loadId.equals(loadId)) {
                                            loadAdObject(adObject);
                                        }
                                    }
                                }
                            };
                            mainHandler.postDelayed(myRunnable, retryTime * 1000L);
                            // Doubling happens after scheduling, so this failure used the old
                            // delay. The cap keeps every delay at 60 s or less.
                            retryTime = Math.min(retryTime * 2, 60);
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Rewarded counterpart of loadInterstitialAd, with the same loadId, counter and backoff
     * handling. Paid events are recorded as AdType.Rewarded, and dismissal or a failed show
     * rescans rewarded entries only.
     */
    private static void loadAd(AdObject adObject) {
        try {
            Log.v("Admob loadad");
            String adUnitId = adObject.adUnitId;
            Log.v(LOG_TAG_NAME, "RewardedAd start Loaded:" + adObject.ecpmFloor + ":" + adUnitId);

            String loadId = UUID.randomUUID().toString();

            synchronized (adObject) {
                adObject.loadId = loadId;
                adObject.needLoad = false;
            }

            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(activity, adUnitId,
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            Log.v(LOG_TAG_NAME, "RewardedAd Loaded:" + adObject.ecpmFloor + ":" + adUnitId + ":" + rewardedAd.getAdUnitId());

                            // Frees the slot before the stale check, as in the interstitial path.
                            finishLoadAd();

                            synchronized (adObject) {
                                // Drops a superseded result, as in the interstitial path.
                                if (!adObject.loadId.equals(loadId)) {
                                    Log.v(LOG_TAG_NAME, "RewardedAd loadId mismatch");
                                    return;
                                }
                            }
                            retryTime = 1;

                            // Marks the entry loaded for tryLoadAd's window and for later show
                            // calls.
                            adObject.adInstance = rewardedAd;

                            // Same conversion and reporting as the interstitial listener, with the
                            // format Rewarded and no separate AppsFlyer impression event.
                            rewardedAd.setOnPaidEventListener(adValue -> {
                                if (adValue.getCurrencyCode().equals("USD") &&
                                        adValue.getPrecisionType() != AdValue.PrecisionType.UNKNOWN) {
                                    AdController.addAdRecord(
                                            AdType.Rewarded,
                                            adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                                }
                                Bundle params = new Bundle();
                                params.putString("currency", adValue.getCurrencyCode());
                                params.putDouble("price", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));

                                Bundle revenueParams = new Bundle();
                                revenueParams.putString("fb_currency", adValue.getCurrencyCode());
                                revenueParams.putDouble("_valueToSum", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                                FacebookController.logEvent("ads_revenue", revenueParams);
                                FacebookController.logEvent("app_revenue", revenueParams);

                                Bundle impressionParams = new Bundle();
                                impressionParams.putString("fb_currency", adValue.getCurrencyCode());
                                impressionParams.putDouble("_valueToSum", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                                FacebookController.logEvent("AdImpression", impressionParams);

                                Map<String, String> additionalParams = new HashMap<>();
                                additionalParams.put("ad_unit", currentPlacementName);
                                additionalParams.put("ad_type", "Rewarded");
                                AppsFlyerAdRevenue.logAdRevenue("Admob", MediationNetwork.googleadmob, java.util.Currency.getInstance(adValue.getCurrencyCode()), adValue.getValueMicros() * 1.0 / Math.pow(10, 6), additionalParams);

                                Bundle bundle = new Bundle();
                                bundle.putString("ad_platform", "Admob");
                                bundle.putString("source", "Admob");
                                bundle.putString("ad_format", "Rewarded");
                                bundle.putString("ad_unit_name", currentPlacementName);
                                bundle.putString("currency", adValue.getCurrencyCode());
                                bundle.putDouble("value", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                                FirebaseController.logEvent("ca_ad_impression", bundle);
                                if (currentPlacementName != null) {
                                    Bundle bundle_ = new Bundle();
                                    bundle_.putString("ad_platform", "Admob");
                                    bundle_.putString("source", "Admob");
                                    bundle_.putString("ad_format", "Rewarded");
                                    bundle_.putString("ad_unit_name", currentPlacementName);
                                    bundle_.putString("currency", adValue.getCurrencyCode());
                                    bundle_.putDouble("value", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                                    FirebaseController.logEvent("ca_ad_impression_" + currentPlacementName, bundle_);
                                }
                            });
                            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                                        @Override
                                                                        public void onAdClicked() {
                                                                            // Called when a click is recorded for an ad.
                                                                            Log.v(LOG_TAG_NAME, "Ad was clicked.");
                                                                        }

                                                                        @Override
                                                                        public void onAdDismissedFullScreenContent() {
                                                                            // Called when ad is dismissed.
                                                                            // Set the ad reference to null so you don't show the ad a second time.
                                                                            Log.v(LOG_TAG_NAME, "Ad dismissed fullscreen content.");
                                                                            // The rescan below covers Rewarded entries only;
                                                                            // other types keep their current state.
                                                                            adObject.adInstance = null;
                                                                            if (adCallback != null) {
                                                                                adCallback.onAdClosed();
                                                                            }

                                                                            checkAndStartLoadAd(AdType.Rewarded);
                                                                        }

                                                                        @Override
                                                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                                            // Called when ad fails to show.
                                                                            Log.v(LOG_TAG_NAME, "Ad failed to show fullscreen content.");
                                                                            adObject.adInstance = null;
                                                                            if (adCallback != null) {
                                                                                adCallback.onAdClosed();
                                                                            }

                                                                            checkAndStartLoadAd(AdType.Rewarded);
                                                                        }

                                                                        @Override
                                                                        public void onAdImpression() {
                                                                            // Called when an impression is recorded for an ad.
                                                                            Log.v(LOG_TAG_NAME, "Ad recorded an impression.");
                                                                        }

                                                                        @Override
                                                                        public void onAdShowedFullScreenContent() {
                                                                            // Called when ad is shown.
                                                                            Log.v(LOG_TAG_NAME, "Ad showed fullscreen content.");
                                                                        }
                                                                    }
                            );
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.v(LOG_TAG_NAME, adUnitId + ":" + loadAdError.toString());

                            finishLoadAd();

                            // Shares retryTime with the other types, so rewarded and interstitial
                            // failures lengthen each other's delays.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (adObject) {
                                        if (adObject.loadId.equals(loadId)) {
                                            loadAdObject(adObject);
                                        }
                                    }
                                }
                            };
                            mainHandler.postDelayed(myRunnable, retryTime * 1000L);
                            retryTime = Math.min(retryTime * 2, 60);
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Rewarded-interstitial counterpart of the two load methods. It records
     * AdType.RewardedInterstitial, labels revenue payloads "Rewarded Interstitial" with a space,
     * and rescans only this type after a dismissal or a failed show.
     */
    private static void loadRewardedInterstitialAd(AdObject adObject) {
        try {
            Log.v("Admob loadRewardedInterstitialAd");
            String adUnitId = adObject.adUnitId;
            Log.v(LOG_TAG_NAME, "RewardedInterstitialAd start Loaded:" + adObject.ecpmFloor + ":" + adUnitId);

            String loadId = UUID.randomUUID().toString();

            synchronized (adObject) {
                adObject.loadId = loadId;
                adObject.needLoad = false;
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedInterstitialAd.load(activity, adUnitId,
                    adRequest, new RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
                            Log.v(LOG_TAG_NAME, "RewardedInterstitialAd Loaded:" + adObject.ecpmFloor + ":" + adUnitId + ":" + rewardedInterstitialAd.getAdUnitId());

                            // Frees the slot before the stale check, as in the other load paths.
                            finishLoadAd();

                            synchronized (adObject) {
                                if (!adObject.loadId.equals(loadId)) {
                                    Log.v(LOG_TAG_NAME, "RewardedInterstitialAd loadId mismatch");
                                    return;
                                }
                            }

                            retryTime = 1;

                            // Marks the entry loaded, so tryLoadAd opens the window here and
                            // showAd can cast it to RewardedInterstitialAd.
                            adObject.adInstance = rewardedInterstitialAd;

                            rewardedInterstitialAd.setOnPaidEventListener(adValue -> {
                                if (adValue.getCurrencyCode().equals("USD") &&
                                        adValue.getPrecisionType() != AdValue.PrecisionType.UNKNOWN) {
                                    AdController.addAdRecord(
                                            AdType.RewardedInterstitial,
                                            adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                                }
                                Bundle params = new Bundle();
                                params.putString("currency", adValue.getCurrencyCode());
                                params.putDouble("price", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));

                                Bundle revenueParams = new Bundle();
                                revenueParams.putString("fb_currency", adValue.getCurrencyCode());
                                revenueParams.putDouble("_valueToSum", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                                FacebookController.logEvent("ads_revenue", revenueParams);
                                FacebookController.logEvent("app_revenue", revenueParams);

                                Bundle impressionParams = new Bundle();
                                impressionParams.putString("fb_currency", adValue.getCurrencyCode());
                                impressionParams.putDouble("_valueToSum", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                                FacebookController.logEvent("AdImpression", impressionParams);

                                Map<String, String> additionalParams = new HashMap<>();
                                additionalParams.put("ad_unit", currentPlacementName);
                                additionalParams.put("ad_type", "Rewarded Interstitial");
                                AppsFlyerAdRevenue.logAdRevenue("Admob", MediationNetwork.googleadmob, java.util.Currency.getInstance(adValue.getCurrencyCode()), adValue.getValueMicros() * 1.0 / Math.pow(10, 6), additionalParams);

                                Bundle bundle = new Bundle();
                                bundle.putString("ad_platform", "Admob");
                                bundle.putString("source", "Admob");
                                bundle.putString("ad_format", "Rewarded Interstitial");
                                bundle.putString("ad_unit_name", currentPlacementName);
                                bundle.putString("currency", adValue.getCurrencyCode());
                                bundle.putDouble("value", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                                FirebaseController.logEvent("ca_ad_impression", bundle);
                                if (currentPlacementName != null) {
                                    Bundle bundle_ = new Bundle();
                                    bundle_.putString("ad_platform", "Admob");
                                    bundle_.putString("source", "Admob");
                                    bundle_.putString("ad_format", "Rewarded Interstitial");
                                    bundle_.putString("ad_unit_name", currentPlacementName);
                                    bundle_.putString("currency", adValue.getCurrencyCode());
                                    bundle_.putDouble("value", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                                    FirebaseController.logEvent("ca_ad_impression_" + currentPlacementName, bundle_);
                                }
                            });

                            rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                                                    @Override
                                                                                    public void onAdClicked() {
                                                                                        // Called when a click is recorded for an ad.
                                                                                        Log.v(LOG_TAG_NAME, "Ad was clicked.");
                                                                                    }

                                                                                    @Override
                                                                                    public void onAdDismissedFullScreenContent() {
                                                                                        // Called when ad is dismissed.
                                                                                        // Set the ad reference to null so you don't show the ad a second time.
                                                                                        Log.v(LOG_TAG_NAME, "Ad dismissed fullscreen content.");
                                                                                        adObject.adInstance = null;
                                                                                        if (adCallback != null) {
                                                                                            adCallback.onAdClosed();
                                                                                        }

                                                                                        // Reloads only rewarded-interstitial entries after
                                                                                        // this ad closes.
                                                                                        checkAndStartLoadAd(AdType.RewardedInterstitial);
                                                                                    }

                                                                                    @Override
                                                                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                                                        // Called when ad fails to show.
                                                                                        Log.v(LOG_TAG_NAME, "Ad failed to show fullscreen content.");
                                                                                        adObject.adInstance = null;
                                                                                        if (adCallback != null) {
                                                                                            adCallback.onAdClosed();
                                                                                        }

                                                                                        checkAndStartLoadAd(AdType.RewardedInterstitial);
                                                                                    }

                                                                                    @Override
                                                                                    public void onAdImpression() {
                                                                                        // Called when an impression is recorded for an ad.
                                                                                        Log.v(LOG_TAG_NAME, "Ad recorded an impression.");
                                                                                    }

                                                                                    @Override
                                                                                    public void onAdShowedFullScreenContent() {
                                                                                        // Called when ad is shown.
                                                                                        Log.v(LOG_TAG_NAME, "Ad showed fullscreen content.");
                                                                                    }
                                                                                }
                            );
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.v(LOG_TAG_NAME, adUnitId + ":" + loadAdError.toString());

                            finishLoadAd();

                            // Same shared backoff as the other types; each failure here also
                            // lengthens their next retry delay.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (adObject) {
                                        if (adObject.loadId.equals(loadId)) {
                                            loadAdObject(adObject);
                                        }
                                    }
                                }
                            };
                            mainHandler.postDelayed(myRunnable, retryTime * 1000L);
                            retryTime = Math.min(retryTime * 2, 60);
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Maps the caller's type string to an AdType and reports whether AdController.getPlaceAdObject
     * returns an entry for the placement; that method decides what counts as available. Unknown
     * strings return false. A null adTypeStr throws, because equals is called on it.
     */
    public static boolean hasAd(String adTypeStr, String placementId) {
        if (!isInit) return false;
        if (adTypeStr.equals("interstitial")) {
            AdObject adObject = AdController.getPlaceAdObject(AdType.Interstitial, placementId);
            if (adObject != null) {
                return true;
            }
        } else if (adTypeStr.equals("rewarded_video")) {
            AdObject adObject = AdController.getPlaceAdObject(AdType.Rewarded, placementId);
            if (adObject != null) {
                return true;
            }
        } else if (adTypeStr.equals("rewarded_interstitial")) {
            AdObject adObject = AdController.getPlaceAdObject(AdType.RewardedInterstitial, placementId);
            if (adObject != null) {
                return true;
            }
        } else if (adTypeStr.equals("banner")) {
            // Banner reports true before any banner has loaded, because showAd creates and loads
            // it on demand.
            return true;
        }
        return false;
    }

    /**
     * Returns false when init has not run or hasAd says no. Otherwise it returns true after
     * starting the show or the banner setup, even if the banner setup threw. The callback is
     * stored before showing, so close and reward events from this show reach it. Every show uses
     * the Activity from init.
     */
    public static boolean showAd(Context context, String adTypeStr, String placementId, AdCallback adCallback) {
        Log.v("Admob showAd");

        if (!isInit) return false;
        if (!hasAd(adTypeStr, placementId)) return false;
        AdmobController.adCallback = adCallback;

        if (adTypeStr.equals("interstitial")) {
            Log.v("Admob interstitial show");

            Log.v(LOG_TAG_NAME, "interstitial Show Ad");

            // getPlaceAdObject is called again here. The cast relies on loadInterstitialAd having
            // stored an InterstitialAd in entries of this type.
            AdObject adObject = AdController.getPlaceAdObject(AdType.Interstitial, placementId);
            InterstitialAd interstitialAd = (InterstitialAd) adObject.adInstance;
            Log.v(LOG_TAG_NAME, "showAd:" + adObject.ecpmFloor + ":" + adObject.adUnitId + ":" + ((InterstitialAd) adObject.adInstance).getAdUnitId());

            interstitialAd.show(activity);
        } else if (adTypeStr.equals("rewarded_video")) {
            Log.v("Admob rewarded_video show");
            Log.v(LOG_TAG_NAME, "rewardedAd Show Ad");
            AdObject adObject = AdController.getPlaceAdObject(AdType.Rewarded, placementId);
            RewardedAd rewardedAd = (RewardedAd) adObject.adInstance;
            Log.v(LOG_TAG_NAME, "showAd:" + adObject.ecpmFloor + ":" + adObject.adUnitId + ":" + ((RewardedAd) adObject.adInstance).getAdUnitId());

            // The reward listener fires when the SDK grants the reward. onRewarded goes to the
            // callback stored above, and onAdClosed follows later from the content callback set at
            // load time.
            rewardedAd.show(activity, rewardItem -> {
                // Handle the reward.
                Log.v(LOG_TAG_NAME, "User earned reward.");
                if (AdmobController.adCallback != null) {
                    AdmobController.adCallback.onRewarded();
                }
            });
        } else if (adTypeStr.equals("rewarded_interstitial")) {
            Log.v("Admob rewarded_interstitial show");
            Log.v(LOG_TAG_NAME, "rewarded_interstitial Show Ad");
            AdObject adObject = AdController.getPlaceAdObject(AdType.RewardedInterstitial, placementId);
            // The cast relies on loadRewardedInterstitialAd having stored this type in the entry.
            RewardedInterstitialAd rewardedAd = (RewardedInterstitialAd) adObject.adInstance;
            Log.v(LOG_TAG_NAME, "showAd:" + adObject.ecpmFloor + ":" + adObject.adUnitId + ":" + ((RewardedInterstitialAd) adObject.adInstance).getAdUnitId());

            rewardedAd.show(activity, rewardItem -> {
                // Handle the reward.
                Log.v(LOG_TAG_NAME, "User earned reward.");
                if (AdmobController.adCallback != null) {
                    AdmobController.adCallback.onRewarded();
                }
            });
        } else if (adTypeStr.equals("banner")) {

            // Each banner show builds a new AdView whose unit id comes from the
            // admob_banner_unit_id string resource, looked up by name at runtime. A missing
            // resource throws, the catch logs it, and showAd still returns true.
            try {
                String adUnitID = activity.getResources().getString(activity.getResources()
                        .getIdentifier("admob_banner_unit_id", "string", activity.getPackageName()));
                AdView adView = new AdView(activity);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(adUnitID);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                // Sized to the ad, centered at the bottom and laid over the content in the decor
                // view.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // The old banner is detached and destroyed before the new one is stored, so at
                // most one banner from this class stays attached.
                if (bannerAdView != null) {
                    ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
                    bannerAdView.destroy();
                }
                bannerAdView = adView;
                decorView.addView(adView, params);
                // Banner revenue is not passed to AdController.addAdRecord. Its payloads carry the
                // ad unit id where the other formats use the placement name, and no suffixed
                // Firebase event is logged.
                adView.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        Bundle params = new Bundle();
                        params.putString("currency", adValue.getCurrencyCode());
                        params.putDouble("price", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));

                        Bundle revenueParams = new Bundle();
                        revenueParams.putString("fb_currency", adValue.getCurrencyCode());
                        revenueParams.putDouble("_valueToSum", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                        FacebookController.logEvent("ads_revenue", revenueParams);
                        FacebookController.logEvent("app_revenue", revenueParams);

                        Bundle impressionParams = new Bundle();
                        impressionParams.putString("fb_currency", adValue.getCurrencyCode());
                        impressionParams.putDouble("_valueToSum", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                        FacebookController.logEvent("AdImpression", impressionParams);

                        Map<String, String> additionalParams = new HashMap<>();
                        additionalParams.put("ad_unit", adUnitID);
                        additionalParams.put("ad_type", "Banner");
                        AppsFlyerAdRevenue.logAdRevenue("Admob", MediationNetwork.googleadmob, java.util.Currency.getInstance(adValue.getCurrencyCode()), adValue.getValueMicros() * 1.0 / Math.pow(10, 6), additionalParams);

                        Bundle bundle = new Bundle();
                        bundle.putString("ad_platform", "Admob");
                        bundle.putString("source", "Admob");
                        bundle.putString("ad_format", "Banner");
                        bundle.putString("ad_unit_name", adUnitID);
                        bundle.putString("currency", adValue.getCurrencyCode());
                        bundle.putDouble("value", adValue.getValueMicros() * 1.0 / Math.pow(10, 6));
                        FirebaseController.logEvent("ca_ad_impression", bundle);
                    }
                });
            } catch (Exception e) {
                Log.v(e.getLocalizedMessage());
            }
        }

        return true;
    }
}
