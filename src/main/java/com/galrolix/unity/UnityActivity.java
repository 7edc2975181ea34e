/*
 * Connects a Unity game to the GarlaviaSdk library and reports results back to named Unity game
 * objects as plain strings through UnityPlayer.UnitySendMessage. The activity lifecycle callbacks
 * forward each event to the SDK. The public static methods wrap SDK calls for language, ads, offer
 * wall, billing, notifications, alerts and Google Play Games; most post their work to the UI
 * thread. Static fields hold the state shared between calls: language index, coin and win-rate
 * values, debug flags and the last fetched alert message. Multi-field results are joined with
 * "<sp>", records end with "<end>", and friend entries are separated by "<frsp>".
 */
package com.galrolix.unity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.garlavia.AlertMessage;
import com.garlavia.GetFriendListCallback;
import com.garlavia.GetItemsDetailCallback;
import com.garlavia.GetSubscriptionItemsStatusCallback;
import com.garlavia.GoogleBillingItem;
import com.garlavia.GoogleBillingSubscriptionItemStatus;
import com.garlavia.GoogleUser;
import com.garlavia.GarlaviaSdk;
import com.garlavia.GarlaviaSdkListener;
import com.garlavia.LoginCallback;
import com.garlavia.PurchaseCallback;
import com.garlavia.SubscribeCallback;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static helpers act on UnityPlayer.currentActivity, not on this instance, so they need Unity's
 * current activity to be set before they are called.
 */
public class UnityActivity extends UnityPlayerActivity implements IUnityPlayerLifecycleEvents {
    /**
     * 0 selects "zh" and 1 selects "en" for the SDK. It stays 0, and so "zh", until
     * SetUsingLanguage is called, and InitOfferWall reads it at init time.
     */
    public static int languageIndex;
    /**
     * Latest coin value from CurrencyUpdate, returned live by getCoin in the SDK listeners.
     */
    public static double currency = 0;
    /**
     * Latest win rate from WinRateUpdate, returned live by getWinRate in the SDK listeners.
     */
    public static double winRate = 0;
    /**
     * Remembered so that InitOfferWall can start remote logging after init when
     * SetRemoteDebug(true) came earlier.
     */
    public static boolean isRemoteLoggingEnabled = false;
    /**
     * Reapplied to the SDK inside InitOfferWall just before init.
     */
    public static boolean isDebugEnabled = false;
    /**
     * Alert fetched by the most recent GetLobbyPopupMessage or GetInGameAlertMessage call;
     * ConfirmLobbyPopupMessage runs the callback of whichever of the two ran last.
     */
    private static AlertMessage alertMessageStamp;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Lets the activity handle the result first, then passes the same result arrays to the SDK.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GarlaviaSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Each lifecycle override below calls super first, then both SDK hooks for that event, so SDK
     * state follows the activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GarlaviaSdk.onStart(this);
        GarlaviaSdk.onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GarlaviaSdk.onResume(this);
        GarlaviaSdk.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GarlaviaSdk.onPause(this);
        GarlaviaSdk.onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GarlaviaSdk.onStop(this);
        GarlaviaSdk.onActivityStop(this);
    }

    /**
     * The SDK builds the configuration that is passed on to super, so the activity applies the
     * SDK's version instead of the raw newConfig.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(GarlaviaSdk.getNewConfiguration(this, newConfig));
    }

    /**
     * Updates the SDK and the cached flag together, so a later InitOfferWall keeps the same mode.
     */
    public static void SetDebug(boolean isDebug) {
        isDebugEnabled = isDebug;
        GarlaviaSdk.setDebugMode(isDebug);
    }

    /**
     * Calls the SDK at once in both directions, and caches the flag for InitOfferWall.
     */
    public static void SetRemoteDebug(boolean isDebug) {
        isRemoteLoggingEnabled = isDebug;
        if (isDebug) {
            GarlaviaSdk.startRemoteLogging(UnityPlayer.currentActivity);
        } else {
            GarlaviaSdk.stopRemoteLogging(UnityPlayer.currentActivity);
        }
    }

    /**
     * A null Lang throws NullPointerException at equals, before languageIndex changes.
     */
    public static void SetUsingLanguage(String Lang) {
        // Anything other than "zh_tw" falls back to English
        languageIndex = Lang.equals("zh_tw") ? 0 : 1;
        // The index is read again inside the Runnable, so if two calls come close together the
        // later value wins.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.setLang(UnityPlayer.currentActivity, languageIndex == 0 ? "zh" : "en");
            }
        });
    }

    /**
     * Returns "" when the package lookup throws or versionName is null, so the caller always gets
     * a non-null string.
     */
    public static String GetVersionName() {
        String versionName = "";
        final PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            if (info.versionName != null)
                versionName = info.versionName;
        } catch (Exception e) {
            Log.e("UnityLauncher", "GetVersionName", e);
        }
        return versionName;
    }

    /**
     * Returns 0 when the package lookup throws; a caller cannot tell this apart from a real
     * version code of 0.
     */
    public static int GetVersionCode() {
        final PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            Log.e("UnityLauncher", "GetVersionCode", e);
        }
        return 0;
    }

    public static String GetPackageName() {
        return UnityPlayer.currentActivity.getPackageName();
    }

    /**
     * Loads the label from the manifest through the PackageManager, so a localized label follows
     * the device locale.
     */
    public static String GetAppName() {
        ApplicationInfo applicationInfo = UnityPlayer.currentActivity.getApplicationInfo();
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        return applicationInfo.loadLabel(packageManager).toString();
    }

    /**
     * Returns the device identifier as the SDK computes it; nothing is read here directly.
     */
    public static String GetIMEI() {
        return GarlaviaSdk.getDeviceId(UnityPlayer.currentActivity);
    }

    /**
     * Uses key as the id too, so the notification is stored under String.valueOf(key).
     */
    public static void ScheduleNotification(int key, String title, String body, long timeSecond) {
        ScheduleNotification(key, key, title, body, timeSecond);
    }

    /**
     * Fills the same SDK call as RegisterNotification: the id as a string key, "app_icon" as the
     * next argument, title and body, then timeSecond / 1000 cast to int with a loop of 0. Integer
     * division truncates, for example 1999 becomes 1 and 999 becomes 0.
     */
    public static void ScheduleNotification(int key, int id, String title, String body, long timeSecond) {
        GarlaviaSdk.addNotificationTask(UnityPlayer.currentActivity, String.valueOf(id), "app_icon", title, body, (int)(timeSecond / 1000), 0);
    }

    /**
     * Toasts must be shown from the UI thread, so the toast is posted there and this method
     * returns at once.
     */
    public static void ToastMessage(final String message, final boolean isTimeLengthLong) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(UnityPlayer.currentActivity, message, isTimeLengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * uid is captured as effectively final by the Runnable and applied on the UI thread.
     */
    public static void SetUID(String uid) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.setUid(UnityPlayer.currentActivity, uid);
            }
        });
    }

    /**
     * Reads languageIndex, isDebugEnabled and isRemoteLoggingEnabled inside the Runnable, so the
     * Set* calls made before it take effect.
     */
    public static void InitOfferWall(final String appKey, final String hashKey, final String listenerObjName, final String callbackName, final String extra) {
        Log.v("Lavamobsdk", "InitOfferWall");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.setDebugMode(isDebugEnabled);
                Log.v("Lavamobsdk", "real init");
                // The listener returns the static currency and winRate values at each call instead
                // of copies, so later CurrencyUpdate and WinRateUpdate calls reach the SDK without
                // a new init.
                GarlaviaSdk.init(UnityPlayer.currentActivity, appKey, hashKey, languageIndex == 0 ? "zh" : "en", new GarlaviaSdkListener() {
                    @Override
                    public void onAddCoin(int amount) {
                        // The coin amount reaches Unity as a decimal string, for example 25
                        // becomes "25".
                        UnityPlayer.UnitySendMessage(listenerObjName, callbackName, Integer.toString(amount));
                    }

                    @Override
                    public double getWinRate() {
                        return winRate;
                    }

                    @Override
                    public double getCoin() {
                        return currency;
                    }
                });
                // Remote logging starts only after init, so a SetRemoteDebug(true) that came
                // before init still applies.
                if (isRemoteLoggingEnabled) {
                    GarlaviaSdk.startRemoteLogging(UnityPlayer.currentActivity);
                }
            }
        });
    }

    public static void ShowOfferWall() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.showOfferWall(UnityPlayer.currentActivity);
            }
        });
    }

    /**
     * Installs a new listener with the same behavior as the one given at init, sending rewards to
     * another object and method. It does not change language or logging.
     */
    public static void SetOfferWallListener(final String listenerObjName, final String callbackName, final String extra1, final String extra2, final String extra3) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.setGarlaviaSdkListener(UnityPlayer.currentActivity, new GarlaviaSdkListener() {
                    @Override
                    public void onAddCoin(int amount) {
                        UnityPlayer.UnitySendMessage(listenerObjName, callbackName, Integer.toString(amount));
                    }

                    @Override
                    public double getCoin() {
                        return currency;
                    }

                    @Override
                    public double getWinRate() {
                        return winRate;
                    }
                });
            }
        });
    }

    public static void ShowAd() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.showAd(UnityPlayer.currentActivity);
            }
        });
    }

    /**
     * The Has* queries run on the calling thread and return at once, while the Show* methods are
     * posted to the UI thread.
     */
    public static boolean HasInterstitialAd() {
        return GarlaviaSdk.hasInterstitialAd(UnityPlayer.currentActivity);
    }

    public static boolean HasInterstitialAd(String tag){
        return GarlaviaSdk.hasInterstitialAd(UnityPlayer.currentActivity, tag);
    }

    public static void ShowInterstitialAd() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.v("lavamobsdk", "unityactivity ShowInterstitialAd");
                GarlaviaSdk.showInterstitialAd(UnityPlayer.currentActivity);
            }
        });
    }

    /**
     * Passes null as the third argument, so nothing in this class is told when the ad closes.
     */
    public static void ShowInterstitialAd(String tag) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.v("lavamobsdk", "unityactivity ShowInterstitialAd");
                GarlaviaSdk.showInterstitialAd(UnityPlayer.currentActivity, tag, null);
            }
        });
    }

    public static boolean HasRewardedAd() {
        return GarlaviaSdk.hasRewardedVideoAd(UnityPlayer.currentActivity);
    }

    public static boolean HasRewardedAd(String tag){
        return GarlaviaSdk.hasRewardedVideoAd(UnityPlayer.currentActivity, tag);
    }

    /**
     * The reward value is not forwarded; Unity receives an empty string once the SDK reports a
     * reward.
     */
    public static void ShowRewardedAd(final String listenerObjName, final String callbackName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.v("lavamobsdk", "unityactivity ShowRewardedAd");
                GarlaviaSdk.showRewardedVideoAd(UnityPlayer.currentActivity, reward -> {
                    // The reward callback is posted back to the UI thread, so the Unity message
                    // goes out from there whatever thread the SDK calls back on.
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v("lavamobsdk", "unityactivity ShowRewardedAd reward");
                            UnityPlayer.UnitySendMessage(listenerObjName, callbackName, "");
                        }
                    });
                });
            }
        });
    }

    /**
     * Same flow as the untagged overload, with tag passed to the SDK to choose the placement.
     */
    public static void ShowRewardedAd(String tag, final String listenerObjName, final String callbackName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.v("lavamobsdk", "unityactivity ShowRewardedAd");
                GarlaviaSdk.showRewardedVideoAd(UnityPlayer.currentActivity, tag, reward -> {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v("lavamobsdk", "unityactivity ShowRewardedAd reward");
                            UnityPlayer.UnitySendMessage(listenerObjName, callbackName, "");
                        }
                    });
                });
            }
        });
    }

    public static boolean HasRewardedInterstitialAd() {
        return GarlaviaSdk.hasRewardedInterstitialAd(UnityPlayer.currentActivity);
    }

    public static boolean HasRewardedInterstitialAd(String tag){
        return GarlaviaSdk.hasRewardedInterstitialAd(UnityPlayer.currentActivity, tag);
    }

    /**
     * Same reward-to-empty-message flow as ShowRewardedAd, for the rewarded interstitial format.
     */
    public static void ShowRewardedInterstitialAd(final String listenerObjName, final String callbackName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.v("lavamobsdk", "unityactivity ShowRewardedInterstitialAd");
                GarlaviaSdk.showRewardedInterstitialAd(UnityPlayer.currentActivity, reward -> {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v("lavamobsdk", "unityactivity ShowRewardedInterstitialAd reward");
                            UnityPlayer.UnitySendMessage(listenerObjName, callbackName, "");
                        }
                    });
                });
            }
        });
    }

    /**
     * Tagged variant; the reward is again posted to the UI thread before the empty message is
     * sent.
     */
    public static void ShowRewardedInterstitialAd(String tag, final String listenerObjName, final String callbackName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.v("lavamobsdk", "unityactivity ShowRewardedInterstitialAd");
                GarlaviaSdk.showRewardedInterstitialAd(UnityPlayer.currentActivity, tag, reward -> {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v("lavamobsdk", "unityactivity ShowRewardedInterstitialAd reward");
                            UnityPlayer.UnitySendMessage(listenerObjName, callbackName, "");
                        }
                    });
                });
            }
        });
    }

    /**
     * Builds the string on the UI thread, which also stores the fetched alert in alertMessageStamp
     * for ConfirmLobbyPopupMessage.
     */
    public static void GetLobbyPopupMessage(final String listenerObjName, final String callbackName, final boolean hasPaidPlayer) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                UnityPlayer.UnitySendMessage(listenerObjName, callbackName, GetLobbyPopupMessage(hasPaidPlayer));
            }
        });
    }

    /**
     * Returns "message<sp>positive<sp>negative<sp>type", with type replaced by "" when null, or ""
     * when the SDK has no alert. For example an alert with type null becomes
     * "Hi<sp>OK<sp>Later<sp>".
     */
    public static String GetLobbyPopupMessage(boolean hasPaidPlayer) {
        String str = "";
        String actionCallback = "";
        // Overwrites the stored alert even when the SDK returns null, which makes a later confirm
        // do nothing.
        alertMessageStamp = GarlaviaSdk.getLobbyAlertMessage(UnityPlayer.currentActivity, hasPaidPlayer);
        if (alertMessageStamp != null) {
            if (alertMessageStamp.getType() != null) {
                actionCallback = alertMessageStamp.getType();
            }
            str = alertMessageStamp.getMessage() + "<sp>" + alertMessageStamp.getPositiveButtonText()
                    + "<sp>" + alertMessageStamp.getNegativeButtonText() + "<sp>" + actionCallback;
        }
        return str;
    }

    /**
     * Same pattern as the lobby variant; it also replaces alertMessageStamp.
     */
    public static void GetInGameAlertMessage(final String listenerObjName, final String callbackName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                UnityPlayer.UnitySendMessage(listenerObjName, callbackName, GetInGameAlertMessage());
            }
        });
    }

    /**
     * Only two fields are sent, "message<sp>positive", and "" is returned when there is no alert.
     */
    public static String GetInGameAlertMessage() {
        String str = "";
        alertMessageStamp = GarlaviaSdk.getInGameAlertMessage(UnityPlayer.currentActivity);
        if (alertMessageStamp != null) {
            str = alertMessageStamp.getMessage() + "<sp>" + alertMessageStamp.getPositiveButtonText();
        }
        return str;
    }

    /**
     * Call it only after one of the Get*Message methods, because it acts on the alert they stored.
     * A null stored alert is skipped.
     */
    public static void ConfirmLobbyPopupMessage() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (alertMessageStamp != null) {
                    alertMessageStamp.getCallback().onFinished();
                }
            }
        });
    }

    public static int GetOfferCount() {
        return GarlaviaSdk.getOfferCount(UnityPlayer.currentActivity);
    }

    public static boolean isNotificationPermissionGranted() {
        return GarlaviaSdk.isNotificationPermissionGranted(UnityPlayer.currentActivity);
    }

    public static void requestNotificationPermission() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.requestNotificationPermission(UnityPlayer.currentActivity);
            }
        });
    }

    public static void logEvent(String event, String task) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.logEvent(UnityPlayer.currentActivity, event, task);
            }
        });
    }

    /**
     * The SDK gets an empty string as the third argument. The reply is
     * "result<sp>orderId<sp>purchasedId", and a null field appears as "null" through string
     * concatenation.
     */
    public static void IABPurchase(final String listenerObjName, final String callbackName, final String productId) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.purchaseWithGoogleBilling(UnityPlayer.currentActivity, productId, "", new PurchaseCallback() {
                    @Override
                    public void onPurchase(Boolean result, String orderId, String purchasedId) {
                        UnityPlayer.UnitySendMessage(listenerObjName, callbackName, result + "<sp>" + orderId + "<sp>" + purchasedId);
                    }
                });
            }
        });
    }

    /**
     * The array is copied into a list inside the Runnable, so the caller's array is read on the UI
     * thread.
     */
    public static void QueryIAB(final String listenerObjName, final String callbackName, final String[] skuArray) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                final ArrayList<String> suk = new ArrayList<>();
                for (int i = 0; i < skuArray.length; i++) {
                    suk.add(skuArray[i]);
                }

                GarlaviaSdk.getItemsDetailWithGoogleBilling(UnityPlayer.currentActivity, suk, new GetItemsDetailCallback() {
                    @Override
                    public void onGetItemsDetail(ArrayList<GoogleBillingItem> itemsDetail) {
                        // Each item becomes seven <sp>-joined fields ending in "<end>". Two items
                        // give "id1<sp>...<end>id2<sp>...<end>", and a null list sends "".
                        String info = "";
                        if (itemsDetail != null) {
                            for (int i = 0; i < itemsDetail.size(); i++) {
                                info += itemsDetail.get(i).getProductId() + "<sp>";
                                info += itemsDetail.get(i).getType() + "<sp>";
                                info += itemsDetail.get(i).getPrice() + "<sp>";
                                info += itemsDetail.get(i).getPriceAmountMicros() + "<sp>";
                                info += itemsDetail.get(i).getPriceCurrencyCode() + "<sp>";
                                info += itemsDetail.get(i).getTitle() + "<sp>";
                                info += itemsDetail.get(i).getDescription() + "<end>";
                                Log.v("unityLauncher", "[Plugin] QueryIAB Index = " + i +
                                        " productId = " + itemsDetail.get(i).getProductId() +
                                        " type = " + itemsDetail.get(i).getType() +
                                        " price = " + itemsDetail.get(i).getPrice() +
                                        " price amount micros = " + itemsDetail.get(i).getPriceAmountMicros() +
                                        " price currency code = " + itemsDetail.get(i).getPriceCurrencyCode() +
                                        " title = " + itemsDetail.get(i).getTitle() +
                                        " description = " + itemsDetail.get(i).getDescription()
                                );
                            }
                        }
                        UnityPlayer.UnitySendMessage(listenerObjName, callbackName, info);
                    }
                });
            }
        });
    }

    /**
     * Replies with four fields, "result<sp>secondsToExpiration<sp>orderId<sp>productId"; null
     * values are written as "null".
     */
    public static void Subscribe(final String listenerObjName, final String callbackName, final String productID) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.subscribeWithGoogleBilling(UnityPlayer.currentActivity, productID, new SubscribeCallback() {
                    @Override
                    public void onSubscribe(Boolean result, Integer secondsToExpiration, String orderId, String productId) {
                        String info = result + "<sp>" +
                                secondsToExpiration + "<sp>" +
                                orderId + "<sp>" +
                                productId;
                        Log.v("unityLauncher", "[Plugin] " +
                                "Subscribe Result = " + result + " " +
                                "SecondsToExpiration = " + secondsToExpiration + " " +
                                "OrderID = " + orderId + " " +
                                "ProductID = " + productId);
                        UnityPlayer.UnitySendMessage(listenerObjName, callbackName, info);
                    }
                });
            }
        });
    }

    /**
     * Unlike QueryIAB, the ids are copied on the calling thread before posting, so later changes
     * to the array do not affect the query.
     */
    public static void QuerySubscriptionStatus(final String listenerObjName, final String callbackName, final String[] productIds) {
        final ArrayList<String> itemList = new ArrayList<>();
        for (int i = 0; i < productIds.length; i++) {
            itemList.add(productIds[i]);
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.getSubscriptionItemsStatusWithGoogleBilling(UnityPlayer.currentActivity, itemList, new GetSubscriptionItemsStatusCallback() {
                    @Override
                    public void onGetSubscriptionItemsStatus(ArrayList<GoogleBillingSubscriptionItemStatus> subscriptionItemsStatus) {
                        // Each non-null status adds "productId<sp>isActive<sp>seconds<end>" and
                        // null entries are skipped. For example one active item gives
                        // "p1<sp>true<sp>3600<end>", and a null list sends "".
                        String info = "";
                        if (subscriptionItemsStatus != null) {
                            for (int i = 0; i < subscriptionItemsStatus.size(); i++) {
                                if (subscriptionItemsStatus.get(i) != null) {
                                    info += subscriptionItemsStatus.get(i).getProductId() + "<sp>";
                                    info += subscriptionItemsStatus.get(i).isActive() + "<sp>";
                                    info += subscriptionItemsStatus.get(i).getSecondsToExpiration() + "<end>";
                                    Log.v("unityLauncher", "[Plugin] QuerySubscriptionStatus Index = " + i +
                                            " productId = " + subscriptionItemsStatus.get(i).getProductId() +
                                            " is Active = " + subscriptionItemsStatus.get(i).isActive() +
                                            " Expiration = " + subscriptionItemsStatus.get(i).getSecondsToExpiration());
                                }
                            }
                        }
                        UnityPlayer.UnitySendMessage(listenerObjName, callbackName, info);
                    }
                });
            }
        });
    }

    /**
     * Passes every argument straight through, so key, delay and loop keep the meanings the SDK
     * gives them. CancelNotification uses the same key.
     */
    public static void RegisterNotification(final String key, final String id, final String body, final String desc, final int delay, final int loop) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.addNotificationTask(UnityPlayer.currentActivity, key, id, body, desc, delay, loop);
            }
        });
    }

    /**
     * Removes the task stored under key, the same key given to RegisterNotification or
     * String.valueOf(id) from ScheduleNotification.
     */
    public static void CancelNotification(final String key) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.removeNotificationTask(UnityPlayer.currentActivity, key);
            }
        });
    }

    public static void Support(final String name, final String level, final String vip) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // A double-brace HashMap (anonymous subclass with an initializer) holding three
                // entries: name under "name", level under "coin" and vip under "gem".
                GarlaviaSdk.contactCS(UnityPlayer.currentActivity, new HashMap<String, String>() {
                    {
                        put("name", name);
                        put("coin", level);
                        put("gem", vip);
                    }
                });
            }
        });
    }

    public static void Share(final String title, final String content, final String url) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The last argument is null, so no completion callback is registered here.
                GarlaviaSdk.shareMessage(UnityPlayer.currentActivity, title, content, url, null);
            }
        });
    }

    /**
     * Parses on the calling thread; a non-numeric string throws NumberFormatException and leaves
     * the old value in place. Example: "1250.5" becomes 1250.5.
     */
    public static void CurrencyUpdate(String coin){
        currency = Double.parseDouble(coin);
    }

    /**
     * Same parsing rules as CurrencyUpdate; the value is what getWinRate returns next.
     */
    public static void WinRateUpdate(String winRateStr){
        winRate = Double.parseDouble(winRateStr);
    }
    
    /**
     * Tags the report with the source "Unity" and runs on the calling thread.
     */
    public static void ReportCrash(String event, String stackTrace){
        GarlaviaSdk.reportCrash(event, stackTrace, "Unity");
    }
    
    public static void AddLog(String tag, String content){
        GarlaviaSdk.addLog(tag, content);
    }
    
    /**
     * Success sends "account,name,imgUrl" with a null imgUrl written as "". Failure, or success
     * with a null account, sends "" to onLoginFailed.
     */
    public static void LoginGPGS(final String gameObjectName, final String onLoginSuccess, final String onLoginFailed){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.loginGoogleGame(UnityPlayer.currentActivity, new LoginCallback() {
                    // Per-login flag, so only the first onLogin from this callback reaches Unity
                    // and any later calls are ignored.
                    private boolean isAlreadyCallback = false;
                    @Override
                    public void onLogin(boolean success, String account, String name, String imgUrl, String extra) {
                        if(isAlreadyCallback) {
                            return;
                        }
                        if (success && account != null) {
                            UnityPlayer.UnitySendMessage(gameObjectName, onLoginSuccess, account + "," + name + "," + (imgUrl == null ? "" : imgUrl));
                        } else {
                            UnityPlayer.UnitySendMessage(gameObjectName, onLoginFailed, "");
                        }
                        isAlreadyCallback = true;
                    }
                });
            }
        });
    }

    public static void LogoutGPGS(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.logoutGoogleGame(UnityPlayer.currentActivity);
            }
        });
    }

    /**
     * Queried on the calling thread, not posted, so the answer comes back at once.
     */
    public static boolean IsLoginGPGS(){
        return GarlaviaSdk.isGoogleGameConnected(UnityPlayer.currentActivity);
    }
    
    public static void GPGSReportProgress(final String achievementID){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.unlockGoogleGameAchievement(UnityPlayer.currentActivity, achievementID);
            }
        });
    }
    
    /**
     * The score goes to the SDK as a double, unchanged.
     */
    public static void GPGSReportScore(final String leaderboardID, final double point){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.submitScoreToGoogleGame(UnityPlayer.currentActivity, leaderboardID, point);
            }
        });
    }

    public static void QueryGPGSFriends(final String gameObjectName, final String callback) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                GarlaviaSdk.getGoogleGameFriendList(UnityPlayer.currentActivity, new GetFriendListCallback() {
                    @Override
                    public void onGetFriendList(ArrayList<GoogleUser> googleFriendList) {
                        // Entries are "id<sp>name<sp>imageUrl" joined by "<frsp>" with no trailing
                        // separator. Two friends give "a<sp>A<sp>u1<frsp>b<sp>B<sp>u2", and an
                        // empty list sends "".
                        String friendStr = "";
                        for (int i = 0; i < googleFriendList.size(); i++) {
                            GoogleUser friend = googleFriendList.get(i);
                            String singleFriendStr = friend.getId() + "<sp>"
                                                            + friend.getName() + "<sp>"
                                                            + friend.getImageUrl();
                            friendStr += singleFriendStr;
                            // Adds the separator only between entries, so Unity can split on
                            // "<frsp>" without getting an empty last element.
                            if (i < googleFriendList.size() - 1) {
                                friendStr += "<frsp>";
                            }
                        }
                        UnityPlayer.UnitySendMessage(gameObjectName, callback, friendStr);
                    }
                });
            }
        });
    }
    
    public static boolean IsAppInstalled(String uri) {
        return false;
    }
}
