/*
 * A static entry point that an app's activities call to drive several services. init checks its
 * arguments, counts launches in shared preferences, sets the language, sends a device report and
 * starts each controller once, then installs a crash reporter. Server config and user config are
 * fetched with retry delays that double up to 60 seconds. Server config is cached in preferences
 * as a fallback, and setUid triggers the user config and offer list fetches. Firebase Remote
 * Config fills ad placement, eCPM and frequency-cap tables in AdController. Most public methods
 * check isInit and their subsystem's flag before delegating, and getAlertMessage picks at most one
 * prompt, throttled by timestamps kept in preferences.
 */
package com.garlavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.api.PurchaseClient;
import com.appsflyer.api.Store;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarlaviaSdk {
    static final String version = "28";
    static final String apiVersion = "15";

    /**
     * Set by init, or earlier by onStart, and used for preferences and toasts, so it must be
     * non-null before those run.
     */
    static Context applicationContext;
    static String appKey;
    static String packageName = "";
    static String secret;
    /**
     * Number of init calls across launches, persisted under "openCount" and sent with each
     * config_get request.
     */
    static int openCount = 0;
    static String appVersionCode = "";
    static String deviceId = "";
    /**
     * Stays null when the user limits ad tracking or the lookup throws, and the device report then
     * sends null.
     */
    static String advertisingId = null;
    static boolean isFacebookEnable = false;
    static String facebookAppId = "";
    static boolean isAppsFlyerInit = false;
    static boolean isFacebookInit = false;
    /**
     * True after init or resume and false after onActivityPause; nothing in this class reads it.
     */
    static boolean isRunning = false;
    static GarlaviaSdkListener listener = null;
    static Activity rootActivity = null;
    static String uid = "";
    /**
     * Only "zh" or "en" ever reach this field, through setLang; getUnit and getNewConfiguration
     * read it.
     */
    static String lang = "zh";
    /**
     * Guard checked by nearly every public method; it is set once and never cleared, so init
     * cannot run twice.
     */
    static boolean isInit = false;
    static boolean isLogcatInit = false;
    /**
     * Set by doConfig once every required config key has parsed, whether the data came from the
     * server or the preference cache.
     */
    static boolean isConfigLoad = false;
    /**
     * Set only when server config is parsed and cached, and it makes later fetchConfig calls
     * return at once.
     */
    static boolean isConfigFetch = false;
    /**
     * Becomes true on the first valid setUid, and it gates the offer list, sharing, the offer wall
     * and most alerts.
     */
    static boolean isUidSet = false;
    static boolean isHeartBeatInit = false;
    static boolean isFirebaseInit = false;
    static boolean isGameAnalyticsInit = false;
    static boolean isGoogleAnalyticsInit = false;
    static boolean isGoogleGameInit = false;
    static boolean isGoogleBillingInit = false;
    static boolean isUserConfigFetch = false;
    /**
     * Blocks overlapping offerwall_list requests and is cleared as soon as a response callback
     * starts.
     */
    static boolean isCachingOfferList = false;
    static boolean isShareInit = false;
    static boolean isAdInit = false;
    static boolean isV5Init = false;
    static boolean hasAskedToShare = false;
    static boolean hasAskedToPurchase = false;
    static boolean isOfferWallEnable = false;
    static boolean isAdEnable = true;
    static boolean isRewardedVideoAdEnable = true;
    static boolean isNotificationInit = false;
    static int SHARE_RC = 16000;
    /**
     * The request code that onRequestPermissionsResult matches before it logs the notification
     * permission result.
     */
    static final int NOTIFICATION_REQUEST_CODE = 150000;
    /**
     * Rebuilt by cacheOfferList on each successful response, and read by getOfferCount and
     * getAlertMessage.
     */
    public static ArrayList<Offer> offerList = new ArrayList<>();
    /**
     * An offer id to promote through the notificationDownload alert; 0 means none, and accepting
     * that alert resets it to 0.
     */
    public static int autoDownloadOfferId = 0;
    /**
     * Created in init on the thread that calls init, and every retry and delayed dialog below is
     * posted to it.
     */
    static Handler handler = null;
    /**
     * Per-user values from config_user_get; setUid restores these defaults whenever the uid
     * changes.
     */
    static boolean userShouldShowAd = true;
    static int userPurchaseCount = 0;
    /**
     * Retry delays in seconds, doubled after each scheduling and capped at 60, so the waits go 1,
     * 2, 4, 8, 16, 32, 60, 60 and so on.
     */
    static int fetchConfigRetryTime = 1;
    static int fetchUserConfigRetryTime = 1;
    static int cacheOfferListRetryTime = 1;

    /**
     * Currency labels and prize ratio filled from server config; getUnit picks one label by
     * language.
     */
    static String unitZh = "";
    static String unitEn = "";
    static double prizeRatio = 0;
    /**
     * Kept so that setUid can cancel a pending user config retry before it fetches config for a
     * new uid.
     */
    static Runnable userConfigRunnable = null;
    /**
     * The last toast shown, so showToast can cancel it before it shows the next one.
     */
    static Toast toast = null;
    static DeviceUser deviceUser;

    /**
     * Returns false and changes nothing when the key or secret is null or empty, the listener is
     * null, or init already ran. Otherwise it sets state, starts every subsystem and returns true.
     */
    public static boolean init(Activity rootActivity, String appKeyString, String secretString, String lang, GarlaviaSdkListener listener) {
        if (appKeyString == null || appKeyString.compareTo("") == 0) {
            return false;
        }
        if (secretString == null || secretString.compareTo("") == 0) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        if (isInit == true) {
            return false;
        }

        try {
            // If the package lookup fails, appVersionCode keeps its empty string.
            appVersionCode = rootActivity.getPackageManager().getPackageInfo(rootActivity.getPackageName(), 0).versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The no-argument Handler binds to the current thread's Looper, so init must run on a
        // thread with one, normally the main thread.
        handler = new Handler();
        GarlaviaSdk.listener = listener;
        GarlaviaSdk.rootActivity = rootActivity;
        applicationContext = rootActivity.getApplicationContext();
        // deviceId is still empty here, so getDeviceId reads the stored id or creates and saves a
        // new one.
        deviceId = getDeviceId(rootActivity);
        appKey = appKeyString;
        secret = secretString;
        packageName = applicationContext.getPackageName();
        // isInit must be true before setLang below, because setLang returns false until it is set.
        isInit = true;
        isRunning = true;

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // On a first launch the stored value is 0, so openCount becomes 1 and is saved
        // synchronously with commit.
        openCount = preference.getInt("openCount", 0) + 1;
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("openCount", openCount);
        editor.commit();

        // An unsupported lang value is rejected, leaving the default "zh".
        setLang(rootActivity, lang);

        deviceUser = new DeviceUser();
        deviceUser.load();

        // The device report waits for the advertising id lookup so it can include the id, or null
        // when none was found.
        fetchAdvertisingId(rootActivity, new Callback(){
            @Override
            public void onFinished(Object... args) {
                final JSONObject json = new JSONObject();
                try {
                    json.put("imei", Util.getIMEI(GarlaviaSdk.rootActivity));
                    json.put("advertisingId", GarlaviaSdk.advertisingId);
                    json.put("androidID", Util.getAndroidID(GarlaviaSdk.rootActivity));
                    new API().request("device_report", json, new APICallback(){
                        @Override
                        public void onFinished(Object... args) {
                            // The same callback is passed to each retry, so a failed report is
                            // resent every 10 seconds until the server answers with result true.
                            final APICallback self = this;
                            JSONObject resultJson = (JSONObject)args[0];
                            try {
                                boolean result = resultJson.getBoolean("result");
                                String resultCode = resultJson.getString("resultCode");
                                // A missing data object throws here, and the catch below also
                                // retries, even when result was true.
                                JSONObject response = resultJson.getJSONObject("data");
                                if (!result) {
                                    // retry
                                    handler.postDelayed(new Runnable(){
                                        @Override
                                        public void run() {
                                            new API().request("device_report", json, self);
                                        }
                                    }, 10000);
                                }
                            } catch (JSONException e) {
                                //retry
                                handler.postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        new API().request("device_report", json, self);
                                    }
                                }, 10000);
                            }
                        }
                    });
                } catch (JSONException e) {
                }
            }
        });

        // Each call below returns at once or starts asynchronous work. initAd runs before
        // initFirebaseRemoteConfig, so AdController is set up before remote ad settings are
        // applied to it.
        fetchConfig();
        initAd(rootActivity);
        initGoogleGame(rootActivity);
        initLogcat(rootActivity);
        initGoogleBilling(rootActivity);
        initNotification(rootActivity);
        initShare(rootActivity);
        initHeartBeat(rootActivity);
        initFirebase(rootActivity);
        initFacebook(rootActivity);

        initOneSignal(rootActivity);

        //init onesignal customer id to appsflyer
        String userId= OneSignal.getDeviceState().getUserId();
        HashMap<String,Object> additionalData = new HashMap<String,Object>();
        additionalData.put("onesignalCustomerId", userId);
        AppsFlyerLib.getInstance().setAdditionalData(additionalData);

        initAppsFlyer(rootActivity);
        // Sends any referrer stored in preferences, then clears it.
        logReferrer();
        FirebaseController.updateToken();

        Log.v("Init success");

        initFirebaseRemoteConfig(rootActivity);

        // Starts a one-second poll that shows a blocking dialog while the device is offline.
        periodicCheckNetworkConnectivity(rootActivity);

        // Chains to the handler that was installed before this one, so each uncaught exception is
        // reported first and then handled as before.
        class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
            private Thread.UncaughtExceptionHandler mDefaultHandler;
            CustomExceptionHandler() {
                mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            }

            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.v("CAUGHT");
                // Sends the exception class name, its stack trace and the captured logs to the
                // exception_log endpoint.
                reportCrash(throwable.getClass().getSimpleName(), android.util.Log.getStackTraceString(throwable), "GarlaviaSdk");
                mDefaultHandler.uncaughtException(thread, throwable);
            }
        }

        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());

        return true;
    }

    /**
     * True while the offline dialog is showing, so the poll does not stack more dialogs on top of
     * it.
     */
    private static boolean isAskingConnectivity = false;

    /**
     * Reschedules itself every 1000 ms for as long as the activity lives; context must be an
     * Activity because of the cast.
     */
    private static void periodicCheckNetworkConnectivity(Context context) {
        new Handler().postDelayed(() -> {
            if (((Activity) context).isDestroyed()) {
                return; // the root activity is gone: no window to ask on, and nothing keeps it
            }
            if (!isAskingConnectivity) {
                promptNetworkConnectivity(context);
            }
            periodicCheckNetworkConnectivity(context);
        }, 1000);
    }

    /**
     * Shows the dialog only when forced connectivity is on and the device has no network. It
     * cannot be cancelled, and confirming checks again at once, so it reappears until the network
     * returns.
     */
    public static void promptNetworkConnectivity(Context context) {

        if (forceNetworkConnectivity && Util.getConnectivityStatus(context) == Util.NETWORK_STATUS_NOT_CONNECTED) {
            isAskingConnectivity = true;
            new AlertDialog.Builder(context).setMessage(Language.show(R.string.alert_message_connection_error))
                    .setTitle(Language.show(R.string.alert_title_error))
                    .setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isAskingConnectivity = false;
                            promptNetworkConnectivity(context);
                        }
                    }).setCancelable(false).show();
        }
    }

    private static FirebaseRemoteConfig mFirebaseRemoteConfig = null;

    /**
     * Default for the remote key force_network_connectivity, which applyFirebaseRemoteConfig can
     * switch off.
     */
    private static boolean forceNetworkConnectivity = true;

    /**
     * Fetches remote config at most once an hour, applies it once it is activated, and applies it
     * again on each real-time update.
     */
    private static void initFirebaseRemoteConfig(Activity activity) {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(60 * 60).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Binding the listener to the activity means the Tasks API drops it when the activity
        // stops.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.v("Config params updated: " + updated);
                    applyFirebaseRemoteConfig(activity);
                }
            }
        });

        // Real-time updates are activated before they are applied, so getAll in
        // applyFirebaseRemoteConfig sees the new values.
        mFirebaseRemoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
            @Override
            public void onUpdate(ConfigUpdate configUpdate) {
                Log.v("Updated keys: " + configUpdate.getUpdatedKeys());
                mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        applyFirebaseRemoteConfig(activity);
                    }
                });
            }

            @Override
            public void onError(FirebaseRemoteConfigException error) {
                Log.v("Config update error with code: " + error.getCode());
                Log.v(error.getMessage());
            }
        });
    }

    /**
     * Walks every active remote config key and tests it against each pattern and exact name in
     * turn, so one key can set more than one value. After the loop it starts ad loading with the
     * new settings.
     */
    private static void applyFirebaseRemoteConfig(Activity activity) {
        try {
            synchronized(AdController.isRemoteConfigInit) {
                AdController.isRemoteConfigInit = true;

                Map<String, FirebaseRemoteConfigValue> map = mFirebaseRemoteConfig.getAll();

                // Group 1 may hold underscores here, because it must be followed by the fixed
                // suffix; for example, ad_placement_home_freqCap_count gives placement "home".
                Pattern placementFrequencyCapCountPattern = Pattern.compile("ad_placement_(.*?)_freqCap_count");
                Pattern placementFrequencyCapIntervalPattern = Pattern.compile("ad_placement_(.*?)_freqCap_interval");
                Pattern placementAppLaunchTimeSpentPattern = Pattern.compile("ad_placement_(.*?)_appLaunch_timeSpent");
                // Group 1 ends at the first underscore after ad_placement_. For example,
                // ad_placement_home_interstitial_adUnitID_ecpm_25000 gives placement "home", type
                // "interstitial" and ecpm text "25000". A placement such as "level_end" instead
                // yields placement "level" and type "end_interstitial", which lands in the default
                // branch.
                Pattern adPlacementConfigPattern = Pattern.compile("ad_placement_(.*?)_(.*?)_adUnitID_ecpm_(.*?)$");

                for (Map.Entry<String, FirebaseRemoteConfigValue> entry : map.entrySet()) {
                    String key = entry.getKey();
                    Matcher frequencyCapCountMatcher = placementFrequencyCapCountPattern.matcher(key);
                    if (frequencyCapCountMatcher.find()) {
                        // The long value is cast to int, and a value that cannot be read as a
                        // number throws out to the outer catch.
                        Log.v("applyFirebaseRemoteConfig placementFrequencyCapCount: " + frequencyCapCountMatcher.group(1) + " " + (int)entry.getValue().asLong());
                        AdController.placementFrequencyCapCount.put(frequencyCapCountMatcher.group(1), (int)entry.getValue().asLong());
                    }
                    Matcher frequencyCapIntervalMatcher = placementFrequencyCapIntervalPattern.matcher(key);
                    if (frequencyCapIntervalMatcher.find()) {
                        Log.v("applyFirebaseRemoteConfig placementFrequencyCapInterval: " + frequencyCapIntervalMatcher.group(1) + " " + (int)entry.getValue().asLong());
                        AdController.placementFrequencyCapInterval.put(frequencyCapIntervalMatcher.group(1), (int)entry.getValue().asLong());
                    }
                    Matcher appLaunchTimeSpentMatcher = placementAppLaunchTimeSpentPattern.matcher(key);
                    if (appLaunchTimeSpentMatcher.find()) {
                        Log.v("applyFirebaseRemoteConfig placementAppLaunchTimeSpent: " + appLaunchTimeSpentMatcher.group(1) + " " + (int) entry.getValue().asLong());
                        AdController.placementAppLaunchTimeSpent.put(appLaunchTimeSpentMatcher.group(1), (int) entry.getValue().asLong());
                    }
                    Matcher adPlacementConfigMatcher = adPlacementConfigPattern.matcher(key);
                    if (adPlacementConfigMatcher.find()) {
                        String placement = adPlacementConfigMatcher.group(1);
                        String adType = adPlacementConfigMatcher.group(2);
                        String ecpmString = adPlacementConfigMatcher.group(3);
                        try {
                            // The key carries eCPM scaled by 10000, so "25000" becomes 2.5. The
                            // unit id comes from the config value.
                            double ecpm = Double.parseDouble(ecpmString) / 10000;
                            switch (adType) {
                                case "interstitial":
                                    AdController.addPlacementAd(AdType.Interstitial, placement, entry.getValue().asString(), ecpm);
                                    break;
                                case "rewarded":
                                    AdController.addPlacementAd(AdType.Rewarded, placement, entry.getValue().asString(), ecpm);
                                    break;
                                case "rewardedInterstitial":
                                    AdController.addPlacementAd(AdType.RewardedInterstitial, placement, entry.getValue().asString(), ecpm);
                                    break;
                                default:
                                    Log.v("ecpmPattern error: " + key);

                            }
                        } catch (Exception e) {
                            Log.v("ecpmPattern double error: " + key + " " + ecpmString);
                        }
                    }

                    if (key.equals("ad_account_freqCap_count")) {
                        AdController.adFrequencyCapCount = (int)entry.getValue().asLong();
                    }

                    if (key.equals("ad_account_freqCap_interval")) {
                        AdController.adFrequencyCapInterval = (int)entry.getValue().asLong();
                    }

                    if (key.equals("ad_concurrent_loading_count")) {
                        AdmobController.maxConcurrentLoadCount = (int)entry.getValue().asLong();
                    }

                    if (key.equals("force_network_connectivity")) {
                        forceNetworkConnectivity = entry.getValue().asBoolean();
                    }

                    if (key.equals("ad_ecpm_factor")) {
                        AdController.adEcpmFactor = entry.getValue().asDouble();
                    }

                    if (key.equals("ad_app_open_enable")) {
                        AdController.adAppOpenEnable = entry.getValue().asBoolean();
                    }

                    if (key.equals("ad_app_open_unit_id")) {
                        AdController.appOpenAdUnitId = entry.getValue().asString();
                        // A new app-open unit id starts an app-open load at once.
                        AdmobController.loadAppOpen();
                    }

                    Log.v("adPlacementConfig: " + key + " " + entry.getValue());
                }
                // Runs only after every key is applied, so loading uses the full placement tables.
                AdmobController.checkAndStartLoadAllAd();
            }
        } catch (Exception e) {
            Log.v(e.getMessage());
        }
    }

    /**
     * Returns the cached field when it is set. Otherwise it returns the id stored under
     * "deviceId", first replacing it with a new random UUID when the stored text is not a valid
     * UUID. It does not write the static field; init does.
     */
    public static String getDeviceId(Activity rootActivity) {
        if (deviceId == null || deviceId.equals("")) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(rootActivity);
            String deviceId = preference.getString("deviceId", "");

            if (Util.isUUIDValid(deviceId) == false) {
                String imeiString = Util.getIMEI(rootActivity);
                String macString = Util.getMacAddress(rootActivity);

                boolean validImei = Util.isIMEIValid(imeiString);
                boolean validMac = Util.isMACValid(macString);

                Log.v("Create from randomUUID");
                deviceId = UUID.randomUUID().toString();
                // commit saves the new id synchronously, so later calls read the same id from
                // preferences.
                preference.edit().putString("deviceId", deviceId).commit();
            }
            Log.v("DeviceID: " + deviceId);
            return deviceId;
        }
        return deviceId;
    }

    /**
     * Replaces the listener only after init has run, and returns whether it did.
     */
    public static boolean setGarlaviaSdkListener(Activity rootActivity, GarlaviaSdkListener listener) {
        if (isInit) {
            GarlaviaSdk.listener = listener;
            return true;
        }
        return false;
    }

    /**
     * Accepts only "zh" or "en", and only after init. Any other value, or null, leaves the
     * language unchanged and returns false.
     */
    public static boolean setLang(Activity rootActivity, String lang) {
        if (!isInit) {
            return false;
        }

        if (lang != null) {
            if (lang.compareTo("zh") == 0 || lang.compareTo("en") == 0) {
                GarlaviaSdk.lang = lang;
                Language.setSystemLanguage(lang);
                return true;
            }
        }
        return false;
    }

    /**
     * Needs init and a non-empty uid. Every valid call refreshes the offer list and logs a login,
     * but user config is fetched again only when the uid differs from the previous one.
     */
    public static boolean setUid(Activity rootActivity, String uid) {
        if (isInit == false) {
            return false;
        }

        if (uid == null || uid.compareTo("") == 0) {
            return false;
        }

        String lastUid = GarlaviaSdk.uid;
        GarlaviaSdk.uid = uid;
        GarlaviaSdk.isUidSet = true;

        // Runs after isUidSet is true, because cacheOfferList returns early without it.
        cacheOfferList(rootActivity);

        Bundle params = new Bundle();
        params.putString("UID", GarlaviaSdk.uid);
        FirebaseController.logEvent("LOGIN", params);
        FirebaseController.setUserProperty("UID", GarlaviaSdk.uid);
        OneSignal.setExternalUserId(GarlaviaSdk.uid);
        AppsFlyerLib.getInstance().setCustomerUserId(GarlaviaSdk.uid);

        // Lets a config that has already loaded complete the deferred Facebook setup now that a
        // uid exists.
        delayInit();

        // The previous uid starts as "", so the first valid uid, say "u1", always counts as a
        // change and fetches its user config.
        if (lastUid.compareTo(uid) != 0) {
            isUserConfigFetch = false;
            userShouldShowAd = true;
            userPurchaseCount = 0;

            // Removes a pending retry for the old uid so it cannot run after the fresh fetch
            // below.
            if (userConfigRunnable != null) {
                handler.removeCallbacks(userConfigRunnable);
            }
            fetchUserConfig();
        }

        return true;
    }

    /**
     * Before any config has loaded, it tries the config cached in preferences, and a successful
     * parse ends the retries. Otherwise it schedules fetchConfig after the current delay and
     * doubles the delay up to 60 seconds.
     */
    private static void retryConfig() {
        if (isConfigLoad == false) {
            Log.v("Load config from file");
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            String config = sharedPref.getString("config", "");
            if (config.equals("") == false) {
                if (doConfig(config)) {
                    return;
                }
            }
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchConfig();
            }
        }, fetchConfigRetryTime * 1000);
        fetchConfigRetryTime = Math.min(fetchConfigRetryTime * 2, 60);
    }

    /**
     * Called from both setUid and doConfig, so whichever finishes second triggers it. initFacebook
     * does nothing once init has set isFacebookInit.
     */
    private static void delayInit() {
        if (isUidSet && isConfigLoad) {
            if (isFacebookEnable && facebookAppId.equals("") == false) {
                initFacebook(rootActivity);
            }
        }
    }

    /**
     * Every key read below is required, so a missing key throws and returns false. Fields assigned
     * before the failing key keep their new values, while isConfigLoad stays false. Boolean
     * settings count as on only for the exact string "true".
     */
    private static boolean doConfig(String jsonString) {
        try {
            JSONObject data = new JSONObject(jsonString);
            unitZh = data.getString("unit_zh");
            unitEn = data.getString("unit_en");
            prizeRatio = data.getDouble("prize_ratio");
            isAdEnable = data.getString("is_ad_enable").compareTo("true") == 0;
            isRewardedVideoAdEnable = data.getString("is_rewarded_video_ad_enable").compareTo("true") == 0;
            isFacebookEnable = data.getString("is_facebook_enable").compareTo("true") == 0;
            isOfferWallEnable = data.getString("is_offerwall_enable").compareTo("true") == 0;
            boolean isRemoteLoggingEnable = data.getString("is_remote_logging_enable").compareTo("true") == 0;
            facebookAppId = data.getString("facebook_app_id");
            String googleAnalyticsTrackingId = data.getString("google_analytics_tracking_id");
            String gameAnalyticsGameKey = data.getString("game_analytics_game_key");
            String gameAnalyticsSecretKey = data.getString("game_analytics_secret_key");
            String appsFlyerDevKey = data.getString("apps_flyer_dev_key");

            // Remote logging from config turns on debug logging and starts the logcat capture that
            // reportCrash later sends.
            if (isRemoteLoggingEnable) {
                setDebugMode(true);
                LogcatController.startCapture();
            }

            isConfigLoad = true;

            delayInit();
            return true;
        } catch (JSONException e) {
            Log.v("Do config fail");
            return false;
        }
    }

    /**
     * Saves the raw data object under "config" so that retryConfig can load it when the server
     * cannot be reached.
     */
    private static void cacheConfig(String jsonString) {
        Log.v("Cache config to file");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("config", jsonString);
        editor.commit();
    }

    /**
     * Does nothing once server config has been fetched. A result of true with config already
     * loaded from the cache is dropped without re-parsing or caching. Any failure or parse error
     * goes through retryConfig.
     */
    private static void fetchConfig() {
        if (isConfigFetch) {
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("open_count", openCount);
            new API().request("config_get", json, new APICallback() {
                @Override
                public void onFinished(Object... args) {
                    JSONObject resultJson = (JSONObject)args[0];
                    try {
                        boolean result = resultJson.getBoolean("result");
                        String resultCode = resultJson.getString("resultCode");
                        JSONObject response = resultJson.getJSONObject("data");
                        if (result) {
                            if (isConfigLoad) {
                                return;
                            }

                            if (doConfig(response.toString())) {
                                cacheConfig(response.toString());
                                isConfigFetch = true;
                            } else {
                                retryConfig();
                            }
                        } else {
                            retryConfig();
                        }
                    } catch (JSONException e) {
                        retryConfig();
                    }
                }
            });
        } catch (JSONException e) {
            retryConfig();
        }
    }

    /**
     * Reuses one runnable so that setUid can remove whichever retry is still pending.
     */
    private static void retryUserConfig() {
        Log.v("retryUserConfig");
        if (userConfigRunnable == null) {
            userConfigRunnable = new Runnable() {
                @Override
                public void run() {
                    fetchUserConfig();
                }
            };
        }
        handler.postDelayed(userConfigRunnable, fetchUserConfigRetryTime * 1000);
        fetchUserConfigRetryTime = Math.min(fetchUserConfigRetryTime * 2, 60);
    }

    /**
     * The uid is captured when the request starts, and a response that arrives after setUid
     * changed the uid is ignored without a retry.
     */
    private static void fetchUserConfig() {
        Log.v("fetchUserConfig");
        String uid = GarlaviaSdk.uid;

        JSONObject json = new JSONObject();
        new API().request("config_user_get", json, new APICallback() {
            @Override
            public void onFinished(Object... args) {
                JSONObject resultJson = (JSONObject) args[0];
                try {
                    boolean result = resultJson.getBoolean("result");
                    String resultCode = resultJson.getString("resultCode");
                    JSONObject response = resultJson.getJSONObject("data");
                    if (result) {
                        // ignore the response if the uid changed meanwhile
                        if (!uid.equals(GarlaviaSdk.uid)) {
                            return;
                        }

                        // A missing purchase_count or should_show_ad throws, which schedules a
                        // retry; only the exact string "true" keeps ads on.
                        userPurchaseCount = response.getInt("purchase_count");
                        Log.v("User purchase count: " + userPurchaseCount);
                        if (response.getString("should_show_ad").compareTo("true") == 0) {
                            userShouldShowAd = true;
                        } else {
                            userShouldShowAd = false;
                        }

                        isUserConfigFetch = true;
                    } else {
                        retryUserConfig();
                    }
                } catch (JSONException e) {
                    retryUserConfig();
                }
            }
        });
    }

    /**
     * Retries the offer list with the same doubling delay, capped at 60 seconds, that the config
     * fetches use.
     */
    private static void retryCacheOfferList(Activity activity) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cacheOfferList(activity);
            }
        }, cacheOfferListRetryTime * 1000);
        cacheOfferListRetryTime = Math.min(cacheOfferListRetryTime * 2, 60);
    }

    /**
     * Skips the call while a request is in flight or before a uid is set. On success the list is
     * cleared and rebuilt from the wall array; unknown types and offers whose canShowInList
     * returns false are left out.
     */
    static void cacheOfferList(Activity rootActivity) {
        if (isCachingOfferList) {
            return;
        }
        if (isUidSet == false) {
            return;
        }

        Log.v("Cache List");

        isCachingOfferList = true;

        JSONObject json = new JSONObject();
        new API().request("offerwall_list", json, new APICallback() {
            @Override
            public void onFinished(Object... args) {
                // Cleared before parsing, so the retry scheduled below can start a new request.
                isCachingOfferList = false;
                JSONObject resultJson = (JSONObject)args[0];
                try {
                    boolean result = resultJson.getBoolean("result");
                    String resultCode = resultJson.getString("resultCode");
                    JSONObject response = resultJson.getJSONObject("data");
                    if (result) {
                        JSONArray wall = response.getJSONArray("wall");
                        // Clearing comes before parsing the entries, so a JSON error partway
                        // through leaves a partial list until the retry succeeds.
                        offerList.clear();
                        for (int i = 0; i < wall.length(); i++) {
                            JSONObject dataJson = wall.getJSONObject(i);
                            Offer offer = null;
                            if (dataJson.getString("type").compareTo("download") == 0) {
                                offer = new DownloadOffer(dataJson);
                            } else if (dataJson.getString("type").compareTo("rate") == 0) {
                                offer = new RateOffer(dataJson);
                            } else if (dataJson.getString("type").compareTo("rewarded_video_ad") == 0) {
                                offer = new RewardedVideoAdOffer(dataJson);
                            } else if (dataJson.getString("type").compareTo("code_redeem") == 0) {
                                offer = new CodeRedeemOffer(dataJson);
                            } else if (dataJson.getString("type").compareTo("facebook_invite_friend") == 0) {
                                offer = new FacebookInviteFriendOffer(dataJson);
                            } else if (dataJson.getString("type").compareTo("retention") == 0) {
                                offer = new RetentionOffer(dataJson);
                            } else if (dataJson.getString("type").compareTo("like_page") == 0) {
                                offer = new LikePageOffer(dataJson);
                            }

                            if (offer != null && offer.canShowInList(rootActivity)) {
                                Log.v("Cache list add offer");
                                offerList.add(offer);
                            }
                        }
                    } else {
                        retryCacheOfferList(rootActivity);
                    }
                } catch (JSONException e) {
                    retryCacheOfferList(rootActivity);
                }
            }
        });
    }

    /**
     * "en" picks the English label, and any other language gets the zh label.
     */
    protected static String getUnit() {
        if (GarlaviaSdk.lang.equals("en")) {
            return GarlaviaSdk.unitEn;
        } else {
            return GarlaviaSdk.unitZh;
        }
    }

    /**
     * Reports false through the callback, when one is given, unless init, uid, share setup and
     * config are all ready.
     */
    public static void shareMessage(Activity rootActivity, String title, String message, String coverPath, ShareCallback orginalCallback) {
        if (isInit == false || isUidSet == false || isShareInit == false || isConfigLoad == false) {
            if (orginalCallback != null) {
                orginalCallback.onFinished(false);
            }
            return;
        }
        ShareController.shareMessage(rootActivity, title, message, coverPath, orginalCallback);
    }

    /**
     * Any unmet condition, including an offer wall disabled by config, shows the same connection
     * error dialog and returns false.
     */
    public static boolean showOfferWall(Activity rootActivity) {
        if (isInit == false || isUidSet == false || isConfigLoad == false || isOfferWallEnable == false) {
            new AlertDialog.Builder(rootActivity).setMessage(Language.show(R.string.alert_message_connection_error))
                    .setTitle(Language.show(R.string.alert_title_error))
                    .setPositiveButton(Language.show(R.string.btn_confirm), null).setCancelable(false).show();
            return false;
        }

        Intent intent = new Intent(rootActivity, OfferWallActivity.class);
        rootActivity.startActivity(intent);
        return true;
    }

    public static boolean showContribtuion(Activity rootActivity) {
        if (isInit == false || isUidSet == false || isConfigLoad == false || isOfferWallEnable == false) {
            new AlertDialog.Builder(rootActivity).setMessage(Language.show(R.string.alert_message_connection_error))
                    .setTitle(Language.show(R.string.alert_title_error))
                    .setPositiveButton(Language.show(R.string.btn_confirm), null).setCancelable(false).show();
            return false;
        }

        Intent intent = new Intent(rootActivity, OfferWallContributionActivity.class);
        rootActivity.startActivity(intent);
        return true;
    }

    /**
     * Builds a report from device details, the custom log and captured logcat, and queues it to
     * exception_log. The logcat buffer is cleared right after queuing, and the empty callback
     * ignores the outcome.
     */
    public static void reportCrash(String name, String message, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("message", message);
            json.put("tag", tag);
            json.put("device_descr", Util.getDeviceModel(rootActivity) + " (" + Util.getDeviceProductName(rootActivity) + ")");
            json.put("os_ver", Util.getAPILevel(rootActivity));
            json.put("custom_log", Log.getAllLog());
            json.put("log", LogcatController.getLogCatDetails());

            new API().request("exception_log", json, new APICallback(){
                @Override
                public void onFinished(Object... args) {
                    
                }
            });
            LogcatController.clearLog();
        } catch (JSONException e) {

        }
    }

    /**
     * Uses the default support recipient.
     */
    public static void mailCS(Activity activity, Map<String, String> data) {
        mailCS(activity, data, "support@mail.example");
    }

    /**
     * Does nothing before init. Extra data becomes one "key: value" line per entry, such as
     * "level: 12", and is placed in the body after the app, version, device and uid details.
     */
    public static void mailCS(Activity activity, Map<String, String> data, String recipientEmail) {
        if (isInit == false) {
            return;
        }

        String extraDataString = "";
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                extraDataString += entry.getKey() + ": " + entry.getValue() + "\n";
            }
        }

        Date date = new Date();
        // Uses the default locale and time zone, so a subject might read with a date like
        // 2024-01-31 18:05 in the local format.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = df.format(date);

        String subjectString = Language.show(R.string.email_cs_title, new String[] {
                Util.getApplicationName(activity),
                dateString
        });

        String attachmentString = Language.show(R.string.email_cs_attachment, new String [] {
                activity.getPackageName(),
                String.valueOf(Util.getVersionCode(activity)),
                Util.getVersionName(activity),
                getDeviceId(activity),
                Util.getAPILevel(activity) + " (" + Util.getAndroidVersion(activity) + ")",
                Util.getDeviceModel(rootActivity) + " (" + Util.getDeviceProductName(rootActivity) + ")",
                uid,
                extraDataString
        });

        String bodyString = Language.show(R.string.email_cs_body);

        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, and the
        // recipient travels in EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipientEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, subjectString);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, attachmentString + bodyString);
        try {
            activity.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(activity).setMessage(Language.show(R.string.alert_message_no_mail_clients_found, new String[] {
                    recipientEmail
            }))
                    .setTitle(Language.show(R.string.alert_title_error))
                    .setPositiveButton(Language.show(R.string.btn_ok), null).setCancelable(false).show();
        }
    }

    public static void contactCS(Activity activity, Map<String, String> data) {
        if (isInit == false) {
            return;
        }
        mailCS(activity, data);
    }

    public static boolean showAd(Activity activity) {
        return showFullscreenAd(activity);
    }

    /**
     * Every ad method below shares this guard: it returns false without asking AdController until
     * init, ad setup and config are all done.
     */
    public static boolean showFullscreenAd(Activity activity) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }
        Log.v("GarlaviaSdk showFullscreenAd");
        return AdController.showFullscreenAd(activity);
    }

    public static boolean showInterstitialAd(Activity activity, String placement, Callback callback) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }
        Log.v("GarlaviaSdk showInterstitialAd");
        return AdController.showInterstitialAd(activity, placement, callback);
    }

    public static boolean showInterstitialAd(Activity activity, Callback callback) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }
        Log.v("GarlaviaSdk showInterstitialAd");
        return AdController.showInterstitialAd(activity, callback);
    }

    public static boolean showInterstitialAd(Activity activity) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }
        Log.v("GarlaviaSdk showInterstitialAd");
        return AdController.showInterstitialAd(activity, null);
    }

    public static boolean showVideoAd(Activity activity) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }
        Log.v("GarlaviaSdk showVideoAd");
        return AdController.showVideoAd(activity);
    }

    public static boolean hasBannerAd(Activity activity) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }
        Log.v("GarlaviaSdk hasBannerAd");
        return AdController.hasBannerAd(activity);
    }

    public static boolean showBannerAd(Activity activity) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }
        Log.v("GarlaviaSdk showBannerAd");
        return AdController.showBannerAd(activity);
    }

    public static boolean hasInterstitialAd(Activity activity) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }
        Log.v("GarlaviaSdk hasInterstitialAd");
        return AdController.hasInterstitialAd(activity);
    }

    public static boolean hasInterstitialAd(Activity activity, String placement) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }

        Log.v("GarlaviaSdk hasInterstitialAd");
        return AdController.hasInterstitialAd(activity, placement);
    }

    public static boolean hasRewardedVideoAd(Activity activity) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }
        Log.v("GarlaviaSdk hasRewardedVideoAd");
        return AdController.hasRewardedVideoAd(activity);
    }

    public static boolean hasRewardedVideoAd(Activity activity, String placement) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }
        Log.v("GarlaviaSdk hasRewardedVideoAd");
        return AdController.hasRewardedVideoAd(activity, placement);
    }

    public static boolean hasRewardedInterstitialAd(Activity activity) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }
        Log.v("GarlaviaSdk hasRewardedInterstitialAd");
        return AdController.hasRewardedInterstitialAd(activity);
    }

    public static boolean hasRewardedInterstitialAd(Activity activity, String placement) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }

        Log.v("GarlaviaSdk hasRewardedInterstitialAd");
        return AdController.hasRewardedInterstitialAd(activity, placement);
    }

    public static boolean showRewardedVideoAd(Activity activity, Callback callback) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }
        Log.v("GarlaviaSdk showRewardedVideoAd");
        return AdController.showRewardedVideoAd(activity, callback);
    }

    public static boolean showRewardedVideoAd(Activity activity, String placement, Callback callback) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }

        Log.v("GarlaviaSdk showRewardedVideoAd");
        return AdController.showRewardedVideoAd(activity, placement, callback);
    }

    public static boolean showRewardedInterstitialAd(Activity activity, String placement, Callback callback) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }

        Log.v("GarlaviaSdk showRewardedInterstitialAd");
        return AdController.showRewardedInterstitialAd(activity, placement, callback);
    }

    public static boolean showRewardedInterstitialAd(Activity activity, Callback callback) {
        if (isInit == false || isAdInit == false || isConfigLoad == false) {
            return false;
        }
        Log.v("GarlaviaSdk showRewardedInterstitialAd");
        return AdController.showRewardedInterstitialAd(activity, callback);
    }

    /**
     * Skips the init checks and returns the eCPM floor of the placement's ad object. The adType
     * strings match those in remote config keys, and any other string gives 0.
     */
    public static double getFilledAdsEstimatedValue(Activity activity, String placement, String adType) {
        switch (adType) {
            case("interstitial"):
                return AdController.getPlaceAdObject(AdType.Interstitial, placement).ecpmFloor;

            case("rewarded"):
                return AdController.getPlaceAdObject(AdType.Rewarded, placement).ecpmFloor;

            case("rewardedInterstitial"):
                return AdController.getPlaceAdObject(AdType.RewardedInterstitial, placement).ecpmFloor;

            default:
                return 0;
        }
    }

    /**
     * The callback must not be null, because it is called directly when billing is not ready.
     */
    public static void purchaseWithGoogleBilling(Activity rootActivity, String productId, String offerId, PurchaseCallback orginalCallback) {
        if (isInit == false || isGoogleBillingInit == false) {
            orginalCallback.onFinished(false, null, null);
            return;
        }

        Log.v("GarlaviaSdk purchase");
        GoogleBillingController.purchase(rootActivity, productId, offerId, orginalCallback);
    }

    public static void subscribeWithGoogleBilling(Activity rootActivity, String productId, SubscribeCallback orginalCallback) {
        if (isInit == false || isGoogleBillingInit == false) {
            orginalCallback.onFinished(false, null, null, null);
            return;
        }

        Log.v("GarlaviaSdk subscribe");
        GoogleBillingController.subscribe(rootActivity, productId, orginalCallback);
    }

    public static void getSubscriptionItemsStatusWithGoogleBilling(Activity rootActivity, ArrayList<String> productIdList, GetSubscriptionItemsStatusCallback orginalCallback) {
        if (isInit == false || isGoogleBillingInit == false) {
            orginalCallback.onFinished((Object) null);
            return;
        }

        Log.v("GarlaviaSdk getSubscriptionItemsStatus");
        GoogleBillingController.getSubscriptionItemsStatus(rootActivity, productIdList, orginalCallback);
    }

    public static void getItemsDetailWithGoogleBilling(Activity activity, ArrayList<String> productIdList, GetItemsDetailCallback orginalCallback) {
        if (isInit == false || isGoogleBillingInit == false) {
            orginalCallback.onFinished((Object) null);
            return;
        }

        Log.v("GarlaviaSdk getItemsDetailWithGoogleBilling");
        GoogleBillingController.getItemsDetail(activity, productIdList, orginalCallback);
    }

    /**
     * Maps the game user to the callback's five values, and a null user reports failure with every
     * value null.
     */
    public static void loginGoogleGame(Activity rootActivity, LoginCallback orginalCallback) {
        if (isInit == false || isGoogleGameInit == false) {
            orginalCallback.onFinished(false, null, null, null, null);
            return;
        }
        Log.v("GarlaviaSdk loginGoogleGame");
        GoogleGameController.login(rootActivity, new GoogleGameLoginCallback(){
            @Override
            public void onLogin(GoogleGameUser googleGameUser) {
                if (googleGameUser == null) {
                    orginalCallback.onFinished(false, null, null, null, null);
                } else {
                    orginalCallback.onFinished(true, googleGameUser.getPlayerId(), googleGameUser.getPlayerName(), googleGameUser.getPlayerAvaterUrl(), googleGameUser.getPlayerToken());
                }
            }
        });
    }

    public static void logoutGoogleGame(Activity rootActivity) {
        if (isInit == false || isGoogleGameInit == false) {
            return;
        }
        Log.v("GarlaviaSdk logoutGoogleGame");
        GoogleGameController.logout(rootActivity);
    }

    /**
     * Logs only when Firebase is set up; level 3 is sent as "zone_3" along with the score.
     */
    public static void completeZone(Activity rootActivity, final int level, final double score) {
        if (isInit == false) {
            return;
        }
        Log.v("GarlaviaSdk completeZone");

        if (isFirebaseInit) {
            Bundle params = new Bundle();
            params.putString("LEVEL", "zone_" + level);
            params.putDouble("SCORE", score);
            FirebaseController.logEvent("COMPLETE_ZONE", params);
        }
    }

    /**
     * A numeric string goes to Firebase as a double, so "12.5" becomes 12.5, and any other string
     * is sent as text. AppsFlyer always gets the raw string under "eventValue".
     */
    public static void logEvent(Activity rootActivity, String eventName, final String eventValue) {
        if (isInit == false) {
            return;
        }

        Bundle params = new Bundle();
        Map<String, Object> eventValueMap = new HashMap<String, Object>();
        eventValueMap.put("eventValue", eventValue);
        try {
            double numericEventValue = Double.parseDouble(eventValue);
            params.putDouble("eventValue", numericEventValue);
        } catch (Exception e) {
            params.putString("eventValue", eventValue);
        }
        FirebaseController.logEvent(eventName, params);
        AppsFlyerLib.getInstance().logEvent(rootActivity, eventName, eventValueMap);
    }

    public static void unlockGoogleGameAchievement(Activity rootActivity, String achievementID) {
        if (isInit == false || isGoogleGameInit == false) {
            return;
        }
        Log.v("GarlaviaSdk unlockGoogleGameAchievement");
        GoogleGameController.unlockAchievements(rootActivity, achievementID);
    }

    public static void submitScoreToGoogleGame(Activity rootActivity, String leaderboardId, double score) {
        if (isInit == false || isGoogleGameInit == false) {
            return;
        }
        Log.v("GarlaviaSdk submitScoreToGoogleGame");
        GoogleGameController.submitScore(rootActivity, leaderboardId, score);
    }

    public static void showGoogleGameLeaderboard(final Activity rootActivity) {
        if (isInit == false || isGoogleGameInit == false) {
            return;
        }
        Log.v("GarlaviaSdk showGoogleGameLeaderboard");
        GoogleGameController.showLeaderboard(rootActivity);
    }

    public static void showGoogleGameAchievement(final Activity rootActivity) {
        if (isInit == false || isGoogleGameInit == false) {
            return;
        }
        Log.v("GarlaviaSdk showGoogleGameAchievement");
        GoogleGameController.showAchievement(rootActivity);
    }

    public static boolean isGoogleGameConnected(final Activity rootActivity) {
        if (isInit == false || isGoogleGameInit == false) {
            return false;
        }
        Log.v("GarlaviaSdk isGoogleGameConnected");
        return GoogleGameController.isSignedIn(rootActivity);
    }

    public static void getGoogleGameFriendList(final Activity rootActivity, final GetFriendListCallback orginalCallback) {
        if (isInit == false || isGoogleGameInit == false) {
            orginalCallback.onFinished((Object) null);
            return;
        }
        Log.v("GarlaviaSdk getFriendList");
        GoogleGameController.getFriendList(rootActivity, orginalCallback);
    }

    /**
     * The controller's two extra text arguments get empty strings and its flag gets false; time
     * and repeat pass through unchanged.
     */
    public static void addNotificationTask(Activity rootActivity, String id, String title, String text, String iconPath, int time, int repeat) {
        if (isInit == false || isNotificationInit == false) {
            return;
        }

        Log.v("GarlaviaSdk addNotificationTask");
        NotificationController.addNotificationTask(id, title, text, iconPath, "", "", false, time, repeat);
    }

    public static void removeNotificationTask(Activity rootActivity, String id) {
        if (isInit == false || isNotificationInit == false) {
            return;
        }

        Log.v("GarlaviaSdk removeNotificationTask");
        NotificationController.removeNotificationTask(id);
    }

    /**
     * Reads the system setting directly, so it works before init.
     */
    public static boolean isNotificationPermissionGranted(Activity activity) {
        boolean result = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        Log.v("isNotificationPermissionGranted " + result);
        return result;
    }

    public static void requestNotificationPermission(Activity rootActivity) {
        Log.v("requestNotificationPermission");
        OneSignal.promptForPushNotifications();
    }

    /**
     * Handles only NOTIFICATION_REQUEST_CODE. An empty result array, as happens when the request
     * is interrupted, is logged as not granted.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == NOTIFICATION_REQUEST_CODE) {
            boolean result = false;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }

            Bundle params = new Bundle();
            params.putBoolean("result", result);
            FirebaseController.logEvent("request_notification_result", params);

            Log.v("requestNotificationPermission result from listener " + result);
        }
    }

    /**
     * Each init helper from here on starts its controller at most once per process, using its
     * flag, and returns true only on the call that did the work.
     */
    private static boolean initFacebook(Activity activity) {
        if (isFacebookInit == false) {
            FacebookController.init(activity);
            isFacebookInit = true;
            return true;
        }
        return false;
    }

    /**
     * Has no flag, so each call repeats the setup. Verbose output goes to logcat while visual
     * alerts stay off. The app id comes from the string resource "one_signal_id", and
     * getIdentifier returns 0 when it is missing, which returns false after initWithContext has
     * already run.
     */
    private static boolean initOneSignal(Activity activity) {
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(activity);
        int oneSignalIdRes = activity.getResources().getIdentifier("one_signal_id", "string", activity.getPackageName());
        if (oneSignalIdRes == 0) {
            return false;
        }
        String key = activity.getResources().getString(oneSignalIdRes);
        OneSignal.setAppId(key);
        return true;
    }

    private static boolean initAppsFlyer(Activity activity) {
        if (isAppsFlyerInit == false) {
            // The flag is set before the resource check, so a missing "appsflyer_id" resource is
            // not looked up again on a later call.
            isAppsFlyerInit = true;
            int appsflyerIdRes = activity.getResources().getIdentifier("appsflyer_id", "string", activity.getPackageName());
            if (appsflyerIdRes == 0) {
                return false;
            }
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionDataMap) {
                    // Copies each non-null conversion attribute into a Firebase user property with
                    // the same name.
                    for (String attrName : conversionDataMap.keySet()) {
                        Log.v("Appsflyer Conversion attribute: " + attrName + " = " + conversionDataMap.get(attrName));

                        if (conversionDataMap.get(attrName) != null) {
                            FirebaseController.setUserProperty(attrName, conversionDataMap.get(attrName).toString());
                        }
                    }
                    Objects.requireNonNull(conversionDataMap.get("af_status"));
                }
                @Override
                public void onConversionDataFail(String errorMessage) {
                    Log.v("Appsflyer error getting conversion data: " + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> conversionDataMap) {
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.v("Appsflyer error onAttributionFailure : " + errorMessage);
                }
            };
            String apiKey = activity.getResources().getString(appsflyerIdRes);

            AppsFlyerLib.getInstance().setDebugLog(true);
            AppsFlyerLib.getInstance().init(apiKey, conversionListener, activity);
            AppsFlyerLib.getInstance().start(activity);

            // Ad revenue tracking is built from the Application, not the activity.
            AppsFlyerAdRevenue.initialize(
                    new AppsFlyerAdRevenue.Builder(activity.getApplication()).build()
            );

            // Starts observing Google Play transactions so in-app purchases and subscriptions are
            // logged without further calls.
            PurchaseClient purchaseClient = new PurchaseClient.Builder(activity, Store.GOOGLE)
                    .autoLogInApps(true)
                    .logSubscriptions(true)
                    .build();
            purchaseClient.startObservingTransactions();

            return true;
        }
        return false;
    }

    private static boolean initGoogleGame(Activity rootActivity) {
        if (isGoogleGameInit == false) {
            GoogleGameController.init(rootActivity);
            isGoogleGameInit = true;
            return true;
        }
        return false;
    }

    private static boolean initGoogleBilling(Activity rootActivity) {
        if (isGoogleBillingInit == false) {
            GoogleBillingController.init(rootActivity);
            isGoogleBillingInit = true;
            return true;
        }
        return false;
    }

    private static boolean initNotification(Activity rootActivity) {
        if (isNotificationInit == false) {
            NotificationController.init(applicationContext);
            isNotificationInit = true;
            return true;
        }
        return false;
    }

    private static boolean initShare(Activity rootActivity) {
        if (isShareInit == false) {
            ShareController.init();
            isShareInit = true;
            return true;
        }
        return false;
    }

    private static boolean initAd(Activity rootActivity) {
        if (isAdInit == false) {
            AdController.init(rootActivity);
            isAdInit = true;
            return true;
        }
        return false;
    }

    private static boolean initLogcat(Activity rootActivity) {
        if (isLogcatInit == false) {
            LogcatController.init();
            isLogcatInit = true;
            return true;
        }
        return false;
    }

    private static boolean initHeartBeat(Activity rootActivity) {
        if (isHeartBeatInit == false) {
            HeartBeatController.init();
            isHeartBeatInit = true;
            return true;
        }
        return false;
    }

    private static boolean initFirebase(Activity rootActivity) {
        if (isFirebaseInit == false) {
            FirebaseController.init(rootActivity);
            isFirebaseInit = true;
            return true;
        }
        return false;
    }

    public static void openAppStore(Activity rootActivity, String packageName) {
        Util.openAppStore(rootActivity, packageName);
    }

    public static void setDebugMode(boolean value) {
        Log.setDebugMode(value);
    }

    public static void addLog(String tag, String message) {
        Log.v(tag, message);
    }

    public static void startRemoteLogging(Activity rootActivity) {
        LogcatController.startCapture();
    }

    public static void stopRemoteLogging(Activity rootActivity) {
        LogcatController.stopCapture();
    }

    /**
     * Cancels the previous toast so only the latest message shows. It uses applicationContext,
     * which init or onStart must have set.
     */
    public static void showToast(Activity activity, String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(applicationContext, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Counts offers the user can act on now: download offers that are recommended and not
     * installed, rewarded video offers with an ad ready, invite and retention offers whose next
     * time has passed, and like page offers. Rate and code redeem offers have no branch, so they
     * are never counted.
     */
    public static int getOfferCount(Activity activity) {
        Offer tempOffer;
        int offerCount = 0;
        for(int i=0;i<GarlaviaSdk.offerList.size();i++){
            tempOffer = GarlaviaSdk.offerList.get(i);
            boolean canShow = false;

            if (tempOffer instanceof DownloadOffer) {
                DownloadOffer downloadOffer = (DownloadOffer)tempOffer;
                if (downloadOffer.canShowInList(activity)) {
                    if (!Util.isAppInstalled(applicationContext, downloadOffer.getPackageName())) {
                        if (downloadOffer.isRecommend()) {
                            canShow = true;
                        }
                    }
                }
            } else if (tempOffer instanceof RewardedVideoAdOffer) {
                RewardedVideoAdOffer rewardedVideoAdOffer = (RewardedVideoAdOffer)tempOffer;
                if (rewardedVideoAdOffer.canShowInList(activity)) {
                    if (AdController.hasRewardedVideoAd(activity)) {
                        canShow = true;
                    }
                }
            } else if (tempOffer instanceof FacebookInviteFriendOffer) {
                FacebookInviteFriendOffer facebookInviteFriendOffer = (FacebookInviteFriendOffer)tempOffer;
                if (facebookInviteFriendOffer.canShowInList(activity)) {
                    if (Util.getCurrentTimeStamp() >= facebookInviteFriendOffer.getNextRewardedShareTime()) {
                        canShow = true;
                    }
                }
            } else if (tempOffer instanceof RetentionOffer) {
                RetentionOffer retentionOffer = (RetentionOffer)tempOffer;
                if (retentionOffer.canShowInList(activity)) {
                    if (Util.getCurrentTimeStamp() >= retentionOffer.getNextRetentionTime()) {
                        canShow = true;
                    }
                }
            } else if (tempOffer instanceof LikePageOffer) {
                LikePageOffer likePageOffer = (LikePageOffer)tempOffer;
                if (likePageOffer.canShowInList(activity)) {
                    canShow = true;
                }
            }

            if (canShow) {
                offerCount++;
            }
        }
        return offerCount;
    }

    /**
     * In-game checks pass canAskPurchase as true, but isInGame excludes the rate and
     * purchaseDiscount alerts.
     */
    public static AlertMessage getInGameAlertMessage(Activity rootActivity) {
        return getAlertMessage(rootActivity, true, true);
    }

    public static AlertMessage getLobbyAlertMessage(Activity rootActivity, boolean canAskPurchase) {
        return getAlertMessage(rootActivity, canAskPurchase,false);
    }

    /**
     * Runs the review flow on the UI thread. The callback, if given, fires whether the request
     * fails or the flow finishes, because the result of the flow is not exposed.
     */
    public static void inAppReview(Activity rootActivity, Callback completionCallback) {
        Log.v("inAppReview run");
        rootActivity.runOnUiThread(() -> {
            ReviewManager manager = ReviewManagerFactory.create(rootActivity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(rootActivity, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                        // The flow has finished; continue regardless of the result.
                        Log.v("inAppReview launch successful");
                        if (completionCallback != null) {completionCallback.onFinished();}
                    });
                } else {
                    // There was some problem, continue regardless of the result.
                    String message = task.getException().getMessage();
                    Log.v("inAppReview cannot launch " + message);
                    if (completionCallback != null) {completionCallback.onFinished();}
                }
            });
        });
    }

    /**
     * Returns the first match in priority order: notificationDownload, buffDownload, rate,
     * purchaseDiscount, likePage, newApp, contribution. It returns null before init or when
     * nothing qualifies. Every branch except notificationDownload saves its timestamp before
     * returning, so declining still counts as asked.
     */
    private static AlertMessage getAlertMessage(Activity rootActivity, boolean canAskPurchase, boolean isInGame) {
        Log.v("IN getAlertMessage, " + canAskPurchase);
        if (isInit == false) {
            return null;
        }
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(applicationContext);

        // If several download offers have the target id, the last one wins, since the loop does
        // not break. This alert is not throttled and repeats until accepted.
        if (isUidSet && isConfigLoad && GarlaviaSdk.isOfferWallEnable && autoDownloadOfferId != 0) {
            DownloadOffer targetOffer = null;
            for(int i=0;i<GarlaviaSdk.offerList.size();i++){
                Offer tempOffer = GarlaviaSdk.offerList.get(i);
                if (tempOffer instanceof DownloadOffer) {
                    DownloadOffer downloadOffer = (DownloadOffer)tempOffer;
                    if (downloadOffer.getId() == autoDownloadOfferId) {
                        targetOffer = downloadOffer;
                    }
                }
            }
            if (targetOffer != null && targetOffer.canShowInList(rootActivity)) {
                Log.v("return notification download alert");
                DownloadOffer finalOffer = targetOffer;
                return new AlertMessage("notificationDownload", Language.show(R.string.alert_message_ask_get_free_bonus, new String[] {GarlaviaSdk.getUnit()}), Language.show(R.string.btn_alert_message_collect), Language.show(R.string.btn_alert_message_give_up), null, new AlertMessageCallback() {
                    @Override
                    public void onFinished(Object... args) {
                        autoDownloadOfferId = 0;
                        finalOffer.onClickInList(rootActivity);
                    }
                });
            }
        }

        int lastBuffAlertTime = preference.getInt("buffDownloadAlertTime", 0);
        // At most once a day: with a last alert at 1000, the next one is possible from 87400.
        if (isUidSet && isConfigLoad && GarlaviaSdk.isOfferWallEnable && Util.getCurrentTimeStamp() >= lastBuffAlertTime + 86400) {
            DownloadOffer targetOffer = null;
            for(int i=0;i<GarlaviaSdk.offerList.size();i++){
                Offer tempOffer = GarlaviaSdk.offerList.get(i);
                if (tempOffer instanceof DownloadOffer) {
                    DownloadOffer downloadOffer = (DownloadOffer) tempOffer;
                    // Keeps the last download offer in the list that has buff time.
                    if (downloadOffer.hasBuffTime()) {
                        targetOffer = downloadOffer;
                    }
                }
            }

            if (targetOffer != null && targetOffer.canShowInList(rootActivity)) {
                // The timestamp is saved only when the offer is available, so an unavailable offer
                // is checked again on the next call.
                if (targetOffer.status.equals("available")) {
                    preference.edit().putInt("buffDownloadAlertTime", Util.getCurrentTimeStamp()).commit();
                    Log.v("return buff download alert");
                    DownloadOffer finalOffer = targetOffer;
                    return new AlertMessage("buffDownload", Language.show(R.string.alert_message_ask_buff_download), Language.show(R.string.btn_redeem_prize), Language.show(R.string.btn_giveup_prize), null, new AlertMessageCallback() {
                        @Override
                        public void onFinished(Object... args) {
                            // The progress dialog cannot be cancelled and is dismissed when the
                            // accept request returns or fails to build.
                            final ProgressDialog progress = ProgressDialog.show(rootActivity, "", Language.show(R.string.dialog_message_processing), true, false);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("wall_id", finalOffer.getId());
                                json.put("buff", "true");
                                new API().request("offerwall_download_accept", json, new APICallback() {
                                    @Override
                                    public void onFinished(Object... resultArgs) {
                                        progress.dismiss();
                                        JSONObject resultJson = (JSONObject) resultArgs[0];
                                        try {
                                            boolean result = resultJson.getBoolean("result");
                                            String resultCode = resultJson.getString("resultCode");
                                            JSONObject response = resultJson.getJSONObject("data");
                                            if (result) {
                                                // On success it opens the offer's store page with
                                                // campaign parameters, and a second later it thanks
                                                // the user.
                                                Util.openAppStore(rootActivity, finalOffer.getPackageName(), "utm_source=garlavia&utm_medium=offerwall&utm_campaign=" + GarlaviaSdk.appKey);
                                                handler.postDelayed(new Runnable(){
                                                    @Override
                                                    public void run() {
                                                        // The isFinishing check keeps the dialog from
                                                        // opening on an activity that is closing.
                                                        if (rootActivity.isFinishing() == false) {
                                                            new AlertDialog.Builder(rootActivity).setMessage(Language.show(R.string.alert_message_buff_download_thanks_support))
                                                                    .setTitle(Language.show(R.string.alert_title_tips))
                                                                    .setPositiveButton(Language.show(R.string.btn_confirm), null).setCancelable(false).show();
                                                        }
                                                    }
                                                }, 1000);
                                            } else {
                                                if (rootActivity.isFinishing() == false) {
                                                    new AlertDialog.Builder(rootActivity).setMessage(Language.show(R.string.alert_message_connection_error))
                                                            .setTitle(Language.show(R.string.alert_title_error))
                                                            .setPositiveButton(Language.show(R.string.btn_confirm), null).setCancelable(false).show();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            if (rootActivity.isFinishing() == false) {
                                                new AlertDialog.Builder(rootActivity).setMessage(Language.show(R.string.alert_message_connection_error))
                                                        .setTitle(Language.show(R.string.alert_title_error))
                                                        .setPositiveButton(Language.show(R.string.btn_confirm), null).setCancelable(false).show();
                                            }
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                progress.dismiss();
                                if (rootActivity.isFinishing() == false) {
                                    new AlertDialog.Builder(rootActivity).setMessage(Language.show(R.string.alert_message_connection_error))
                                            .setTitle(Language.show(R.string.alert_title_error))
                                            .setPositiveButton(Language.show(R.string.btn_confirm), null).setCancelable(false).show();
                                }
                            }
                        }
                    });
                }
            }
        }


        int rateNextAlertTime = preference.getInt("rateNextAlertTime", 0);
        // A stored 0 means the user has never been asked. Asking moves the next time to now plus
        // 259200 seconds (3 days), and accepting moves it to now plus 2592000 (30 days).
        boolean canAskRate = (rateNextAlertTime == 0 || Util.getCurrentTimeStamp() >= rateNextAlertTime);
        if (isInGame == false && canAskRate && canAskPurchase) {
            preference.edit().putInt("rateNextAlertTime", Util.getCurrentTimeStamp() + 86400 * 3).commit();

            Log.v("return rate");
            return new AlertMessage("rate", Language.show(R.string.alert_message_ask_rate, new String[] {Language.show(R.string.app_name)}), Language.show(R.string.btn_5_star), Language.show(R.string.btn_1_4_star), null, new AlertMessageCallback() {
                @Override
                public void onFinished(Object... args) {
                    preference.edit().putInt("rateNextAlertTime", Util.getCurrentTimeStamp() + 86400 * 30).commit();
                    GarlaviaSdk.inAppReview(rootActivity, null);
                }
            });
        }

        // Offered at most once a day, in the lobby only. The message is the fixed token shown, not
        // localized text, and the accept callback here does nothing.
        int purchaseDiscountAlertTime = preference.getInt("purchaseDiscountAlertTime", 0);
        if (isInGame == false && canAskPurchase && Util.getCurrentTimeStamp() >= purchaseDiscountAlertTime + 86400) {
            preference.edit().putInt("purchaseDiscountAlertTime", Util.getCurrentTimeStamp()).commit();

            Log.v("return purchaseDiscount");
            return new AlertMessage("purchaseDiscount", "%%PURCHASE_MESSAGE%%", Language.show(R.string.btn_buy), Language.show(R.string.btn_cancel), null, new AlertMessageCallback() {
                @Override
                public void onFinished(Object... args) {
                }
            });
        }

        // Throttled to one alert per 600 seconds, and it returns the first like page offer that
        // can show.
        int lastLikePageAlertTime = preference.getInt("likePageAlertTime", 0);
        if (canAskPurchase && isUidSet && isConfigLoad && GarlaviaSdk.isOfferWallEnable && (Util.getCurrentTimeStamp() >= lastLikePageAlertTime + 600)) {
            for(int i=0;i<GarlaviaSdk.offerList.size();i++){
                Offer tempOffer = GarlaviaSdk.offerList.get(i);
                if (tempOffer instanceof LikePageOffer) {
                    LikePageOffer likePageOffer = (LikePageOffer) tempOffer;
                    if (likePageOffer.canShowInList(rootActivity)) {
                        preference.edit().putInt("likePageAlertTime", Util.getCurrentTimeStamp()).commit();
                        Log.v("return likePage");
                        return new AlertMessage("likePage", Language.show(R.string.alert_message_ask_get_free_bonus, new String[] {GarlaviaSdk.getUnit()}), Language.show(R.string.btn_alert_message_collect), Language.show(R.string.btn_alert_message_give_up), null, new AlertMessageCallback() {
                            @Override
                            public void onFinished(Object... args) {
                                likePageOffer.onClickInList(rootActivity);
                            }
                        });
                    }
                }
            }
        }

        // Two gates apply: a shared 600-second gap between newApp alerts, and a 86400-second gap
        // per offer under a key such as askDownloadOffer_42 for id 42. The offer must also be
        // recommended and not yet installed.
        int lastNewAppAlertTime = preference.getInt("newAppAlertTime", 0);
        if (canAskPurchase && isUidSet && isConfigLoad && GarlaviaSdk.isOfferWallEnable && (Util.getCurrentTimeStamp() >= lastNewAppAlertTime + 600)) {
            for(int i=0;i<GarlaviaSdk.offerList.size();i++){
                Offer tempOffer = GarlaviaSdk.offerList.get(i);
                if (tempOffer instanceof DownloadOffer) {
                    DownloadOffer downloadOffer = (DownloadOffer) tempOffer;
                    int lastAskTime = preference.getInt("askDownloadOffer_" + downloadOffer.getId(), 0);
                    if (!Util.isAppInstalled(applicationContext, downloadOffer.getPackageName())) {
                        if (Util.getCurrentTimeStamp() > lastAskTime + 86400) {
                            if (downloadOffer.isRecommend()) {
                                preference.edit().putInt("newAppAlertTime", Util.getCurrentTimeStamp()).commit();
                                preference.edit().putInt("askDownloadOffer_" + downloadOffer.getId(), Util.getCurrentTimeStamp()).commit();

                                Log.v("return newApp");
                                return new AlertMessage("newApp", Language.show(R.string.alert_message_ask_get_free_bonus, new String[] {GarlaviaSdk.getUnit()}), Language.show(R.string.btn_alert_message_collect), Language.show(R.string.btn_alert_message_give_up), null, new AlertMessageCallback() {
                                    @Override
                                    public void onFinished(Object... args) {
                                        Intent intent = new Intent(rootActivity, OfferWallDownloadOfferActivity.class);
                                        intent.putExtra("wall_id", downloadOffer.getId());
                                        rootActivity.startActivity(intent);
                                    }
                                });
                        }
                        }
                    }
                }
            }
        }


        // A stored nextSignAvailableTime of 0 passes at once. After that gate, the alert is
        // throttled to once per 600 seconds and opens the contribution screen when accepted.
        int lastContributionAlertTime = preference.getInt("contributionAlertTime", 0);
        int lastNextSignAvailableTime = preference.getInt("nextSignAvailableTime", 0);
        if (Util.getCurrentTimeStamp() >= lastNextSignAvailableTime) {
            if (canAskPurchase && isUidSet && isConfigLoad && GarlaviaSdk.isOfferWallEnable && (Util.getCurrentTimeStamp() >= lastContributionAlertTime + 600)) {
                preference.edit().putInt("contributionAlertTime", Util.getCurrentTimeStamp()).commit();
                Log.v("return contribution");
                return new AlertMessage("contribution", Language.show(R.string.alert_message_ask_get_free_bonus, new String[] {GarlaviaSdk.getUnit()}), Language.show(R.string.btn_alert_message_collect), Language.show(R.string.btn_alert_message_give_up), null, new AlertMessageCallback() {
                    @Override
                    public void onFinished(Object... args) {
                        showContribtuion(rootActivity);
                    }
                });
            }
        }

        return null;
    }

    /**
     * Sends the referrer stored under "referrer" once and clears it right after queuing, without
     * waiting for the request's result.
     */
    static void logReferrer() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        String referrer = sharedPref.getString("referrer", "");
        if (referrer.equals("") == false) {
            try {
                Log.v("Report referrer: " + referrer);
                JSONObject json = new JSONObject();
                json.put("referrer", referrer);
                new API().request("referrer_log", json, new APICallback(){
                    @Override
                    public void onFinished(Object... args) {

                    }
                });
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("referrer", "");
                editor.commit();
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Before init the configuration is returned as given. After it, a copy with the SDK language
     * as its locale is returned, and the language helper is kept in step.
     */
    public static Configuration getNewConfiguration(Activity activity, Configuration configuration) {
        if (isInit == false) {
            return configuration;
        } else {
            Configuration config = new Configuration(configuration);

            config.locale = new Locale(GarlaviaSdk.lang);

            Language.setSystemLanguage(GarlaviaSdk.lang);

            return config;
        }
    }

    /**
     * The lifecycle forwards below reach a controller only once init and that controller's setup
     * have run.
     */
    public static void onActivityStart(Activity activity) {
        if (isInit == false || isAdInit == false) {
            return;
        }

        AdController.onStart(activity);
    }

    public static void onActivityStop(Activity activity) {
        if (isInit == false || isAdInit == false) {
            return;
        }

        AdController.onStop(activity);
    }

    public static void onActivityPause(Activity activity) {
        // Set before the init check, so pauses are tracked even before init.
        isRunning = false;

        if (isInit == false) {
            return;
        }

        if (isHeartBeatInit) {
            HeartBeatController.onPause(activity);
        }

        if (isAdInit) {
            AdController.onPause(activity);
        }

    }

    public static void onActivityResume(Activity activity) {
        isRunning = true;

        if (isInit == false) {
            return;
        }

        // Reapplies the SDK language on resume so texts stay in step after a configuration change.
        Language.setSystemLanguage(GarlaviaSdk.lang);

        if (isHeartBeatInit) {
            HeartBeatController.onResume(activity);
        }

        if (isAdInit) {
            AdController.onResume(activity);
        }
    }

    public static void onActivityDestroy(Activity activity) {
        if (isInit == false || isAdInit == false) {
            return;
        }

        AdController.onDestroy(activity);
    }

    /**
     * Looks up the advertising id on a background thread. onPostExecute stores it only when it is
     * non-null and calls the callback in every case, so the device report goes out even without an
     * id.
     */
    private static void fetchAdvertisingId(Activity activity, Callback callback) {

        class FetchAdvertisingIdTask extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... voids) {
                String gpsAdId = null;

                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    // Use no id when the user limits ad tracking
                    boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                    // With limited ad tracking, no id is returned, so advertisingId keeps its
                    // previous value.
                    if (isLAT) {
                        return null;
                    } else {
                        gpsAdId = adInfo.getId();
                    }

                } catch (Exception e) {
                }
                return gpsAdId;
            }

            @Override
            protected void onPostExecute(String gpsAdId) {
                if (gpsAdId != null) {
                    advertisingId = gpsAdId;
                }
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }

        FetchAdvertisingIdTask task = new FetchAdvertisingIdTask();
        // executeOnExecutor uses the thread pool, so this lookup does not wait behind other
        // AsyncTasks on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    /**
     * Fills only a missing context and does nothing else, so later calls keep the context that
     * init set.
     */
    public static void onStart(Activity activity) {
        if (applicationContext == null) {
            applicationContext = activity.getApplicationContext(); // Language's texts before init
        }
    }

    public static void onStop(Activity activity) {
    }
}
