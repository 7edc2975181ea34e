/*
 * Gates, shows and logs full-screen ads through AdmobController, keeping all of its state in
 * static fields. init runs once: it stores the activity, starts AdmobController, and load restores
 * the show logs from default SharedPreferences, then fills in an eCPM estimate for every AdType.
 * Before each show, canShowAdsFromCd prunes the timestamp logs and checks per-placement and global
 * frequency caps plus a delay since appOpenTime. When a shown ad closes, addAdLogs stamps the logs
 * and save writes them back. Revenue reported through addAdRecord keeps a seven-day price history
 * that sets the eCPM threshold getPlaceAdObject uses to choose among a placement's ad units.
 */
package com.garlavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdController {
    /**
     * Values are seconds, compared against whole seconds elapsed since appOpenTime; a placement
     * missing here falls back to the "default" key, then to 0.
     */
    public static final HashMap<String, Integer> placementAppLaunchTimeSpent = new HashMap<>(); //每個Placement 每次登入應用後，一段時間內不能看廣告
    /**
     * Maximum number of close timestamps a placement may hold inside its window before
     * canShowAdsFromCd refuses; lookup falls back to "default", then to 1.
     */
    public static final HashMap<String, Integer> placementFrequencyCapCount = new HashMap<>();
    /**
     * Window length in seconds: cleanAdLogs drops a placement timestamp once it is older than
     * this; falls back to "default", then to 0.
     */
    public static final HashMap<String, Integer> placementFrequencyCapInterval = new HashMap<>(); //之間的間隔
    /**
     * Close timestamps per placement, added by addAdLogs and pruned by cleanAdLogs, so after
     * pruning a list's size is the count inside the current window.
     */
    public static final HashMap<String, List<Date>> placementAdLogs = new HashMap<>();
    /**
     * Close timestamps for all placements together, pruned against adFrequencyCapInterval and
     * limited by adFrequencyCapCount.
     */
    public static final List<Date> adLogs = new ArrayList<>();
    /**
     * Global cap on adLogs size; with the starting value 1, a second ad is refused while any
     * earlier close is still inside the window.
     */
    public static int adFrequencyCapCount = 1;
    /**
     * Global window in seconds; at 0 a timestamp is pruned once a whole second has passed, because
     * elapsed milliseconds are divided down to seconds and must exceed this.
     */
    public static int adFrequencyCapInterval = 0;
    /**
     * Revenue records per AdType, trimmed to the last seven days by addAdRecord and read by
     * updateAdTypeEcpm; load gives every AdType a list.
     */
    public static final HashMap<AdType,List<AdRecord>> adTypeShowLogs = new HashMap<>();
    /**
     * Blended eCPM estimate per AdType, rebuilt by updateAdTypeEcpm; load puts in an entry for
     * every AdType.
     */
    public static final HashMap<AdType,Double> adTypeEcpm = new HashMap<>();
    /**
     * Scales the eCPM estimate into the floor threshold of getPlaceAdObject; at 0 the threshold is
     * 0, so any loaded unit with a non-negative floor qualifies.
     */
    public static double adEcpmFactor = 0;   //ecpm倍數
    public static boolean adAppOpenEnable = true;
    public static String appOpenAdUnitId = null;

    /**
     * Maps placement name to ad type to candidate ad units; addPlacementAd keeps each list in
     * ascending ecpmFloor order.
     */
    public static final HashMap<String, HashMap<AdType,List<AdObject>>> placementAd = new HashMap<>();

    /**
     * Dates are written as LONG-style date and time text and parsed back the same way, so save and
     * load must share this instance's format.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat(DateFormat.LONG, DateFormat.LONG).create();

    /**
     * Activity kept from init; addAdRecord and addAdLogs save through it, so they need init to
     * have run.
     */
    private static Activity activity = null;


    public static Boolean isRemoteConfigInit = false;
    /**
     * Set when the class loads; canShowAdsFromCd measures the launch delay from this moment.
     */
    public static Date appOpenTime = new Date();
    /**
     * Guards init so that a second call does nothing; every has and show method returns false
     * until it is set.
     */
    private static boolean isInit = false;

    /**
     * Only the first call has any effect, so the activity kept is the first caller's and later
     * ones are ignored.
     */
    public static void init(Activity calledActivity) {
        if (!isInit) {
            Log.v("ad init");
            isInit = true;
            activity = calledActivity;
            AdmobController.init(activity);
            load(calledActivity);

        }
    }

    /**
     * Merges saved JSON into the static collections rather than replacing them; a missing key or a
     * JSON null leaves a collection as it was. Afterwards every AdType has a show log list and an
     * eCPM entry, which addAdRecord and getPlaceAdObject rely on.
     */
    private static void load(Activity calledActivity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(calledActivity);
        String placementAdLogsJson = prefs.getString("placementAdLogs", null);
        String adTypeShowLogsJson = prefs.getString("adTypeShowLogs",null);
        String adLogsJson = prefs.getString("adLogs",null);
        if (adLogsJson!=null) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Date
            // elements rather than untyped values.
            List<Date> adLogsList = gson.fromJson(adLogsJson, new TypeToken<List<Date>>() {
            }.getType());
            if (adLogsList != null) {
                adLogs.addAll(adLogsList);
                Log.v("Load adLogs: " + adLogs.size());
            }
        }

        if (placementAdLogsJson != null) {
            HashMap<String, List<Date>> logs = gson.fromJson(placementAdLogsJson, new TypeToken<HashMap<String, List<Date>>>() {
            }.getType());
            if (logs != null) {
                placementAdLogs.putAll(logs);
                Log.v("Load placementAdLogs: " + placementAdLogs.size());
            }
        }
        if (adTypeShowLogsJson != null) {
            HashMap<AdType,List<AdRecord>> logs = gson.fromJson(adTypeShowLogsJson, new TypeToken<HashMap<AdType,List<AdRecord>>>() {
            }.getType());
            if (logs != null) {
                adTypeShowLogs.putAll(logs);
                Log.v("Load adTypeShowLogs: " + adTypeShowLogs.size());
            }
        }


        // The containsKey checks keep entries already present; an estimate is computed only for
        // types that lack one, using the logs just loaded.
        for (AdType adType : AdType.values()) {
            if (!adTypeShowLogs.containsKey(adType)) {
                adTypeShowLogs.put(adType , new ArrayList<>());
            }
            if (!adTypeEcpm.containsKey(adType)) {
                adTypeEcpm.put(adType, 0.0);
                updateAdTypeEcpm(adType);
            }
        }
    }

    /**
     * Splits the records into the last 24 hours and the six days before that, averages the price
     * in each part and scales it by 1000; when both parts are positive the recent one weighs 0.66.
     * Example: prices 0.002 and 0.004 today give 3.0, and one price of 0.001 three days ago gives
     * 1.0, so the estimate is 0.66*3.0 + 0.34*1.0 = 2.32.
     */
    private static void updateAdTypeEcpm(AdType adType) {
        double revenue7 = 0.0;
        double revenue1 = 0.0;
        int count7 = 0;
        int count1 = 0;
        for (AdRecord adRecord : adTypeShowLogs.get(adType)) {
            // Because of the else branch a record lands in only one bucket, so the seven-day
            // figure leaves out the last day.
            if (adRecord.showDate.after(new Date(System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(1,TimeUnit.DAYS)))) {
                revenue1 += adRecord.price;
                count1++;
            } else if (adRecord.showDate.after(new Date(System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(7,TimeUnit.DAYS)))) {
                revenue7 += adRecord.price;
                count7++;
            }
        }
        double ecpm1 = 0;
        if (count1 > 0) {
            ecpm1 = (revenue1 / count1) * 1000;
        }
        double ecpm7 = 0;
        if (count7 > 0) {
            ecpm7 = (revenue7 / count7) * 1000;
        }
        // If only the older part has data, or neither does, ecpm7 is used, which is 0 when there
        // are no records.
        double ecpm = 0;
        if (ecpm1 > 0 && ecpm7 > 0) {
            ecpm = 0.66 * ecpm1 + 0.34 * ecpm7;
        } else if (ecpm1 > 0) {
            ecpm = ecpm1;
        } else {
            ecpm = ecpm7;
        }
        adTypeEcpm.put(adType,ecpm);
        Log.v("adTypeEcpm " + adType.toString()+" "+ecpm);

    }

    /**
     * For any other name, the "default" placement's choice is worked out first and returned
     * whenever this placement has no list for the type or no unit passes; "default" itself falls
     * back to null. The list is in ascending floor order, so the first loaded unit at or above the
     * threshold is the cheapest one that qualifies.
     */
    public static AdObject getPlaceAdObject(AdType adType, String placementName){
        Log.v("getPlaceAdObject "+ adType +" "+ placementName);
        AdObject defaultAdObject = null;
        if (!placementName.equals("default")) {
            defaultAdObject = getPlaceAdObject(adType, "default");
        }
        HashMap<AdType,List<AdObject>> adTypeListHashMap = placementAd.get(placementName);
        if (adTypeListHashMap == null) {
            Log.v("getPlaceAdObject adTypeListHashMap = null");
            return defaultAdObject;
        }
        List<AdObject> list = adTypeListHashMap.get(adType);
        if (list == null) {
            Log.v("getPlaceAdObject = null");
            return defaultAdObject;
        }
        // Unboxes the entry load put in for this type. Example: an estimate of 2.0 and a factor of
        // 1.5 give 3.0, so from floors 1.0, 3.0 and 5.0 the unit at 3.0 is taken if its ad is
        // loaded, otherwise the one at 5.0.
        double ecpmThreshold = adTypeEcpm.get(adType) * adEcpmFactor;
        for (AdObject item : list) {
            Log.v("getPlaceAdObject: "+adType.toString()+" "+placementName+" "+item.adUnitId+" "+item.ecpmFloor+"/"+ecpmThreshold);

            // adInstance is null when the constructor creates the object, so units without a set
            // instance are skipped.
            if (item.ecpmFloor >= ecpmThreshold && item.adInstance != null) {
                Log.v("getPlaceAdObject found");

                return item;
            }
        }

        return defaultAdObject;
    }
    /**
     * Creates the placement and type levels as needed; a unit id already in the list is ignored,
     * so its first floor is kept.
     */
    public static void addPlacementAd(AdType adType, String placementName, String adUnitId, double ecpmFloor) {
        synchronized (placementAd) {
            if (!placementAd.containsKey(placementName)) {
                placementAd.put(placementName, new HashMap<>());
            }
            HashMap<AdType, List<AdObject>> map = placementAd.get(placementName);
            if (!map.containsKey(adType)) {
                map.put(adType, new ArrayList<>());
            }
            List<AdObject> list = map.get(adType);
            for (AdObject item : list) {
                if (item.adUnitId.equals(adUnitId)) {
                    return;
                }
            }
            list.add(new AdObject(adType, adUnitId, ecpmFloor));
            // Negating Double.compare with its arguments swapped gives ascending order, lowest
            // floor first, which the first-match search in getPlaceAdObject depends on.
            Collections.sort(list, new Comparator<AdObject>() {
                @Override
                public int compare(AdObject o1, AdObject o2) {
                    return -Double.compare(o2.ecpmFloor, o1.ecpmFloor);
                }
            });
        }

    }


    /**
     * Writes the logs and cap settings under fixed keys; commit writes synchronously on the
     * calling thread.
     */
    private static void save(Activity calledActivity) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(calledActivity).edit();

        String placementAdLogsJson = gson.toJson(placementAdLogs);
        editor.putString("placementAdLogs", placementAdLogsJson);

        String adTypeShowLogsJson = gson.toJson(adTypeShowLogs);
        editor.putString("adTypeShowLogs", adTypeShowLogsJson);

        String adLogsJson = gson.toJson(adLogs);
        editor.putString("adLogs", adLogsJson);

        editor.putInt("adFrequencyCapCount",adFrequencyCapCount);
        editor.putInt("adFrequencyCapInterval", adFrequencyCapInterval);
        String placementFrequencyCapCountJson = gson.toJson(placementFrequencyCapCount);
        editor.putString("placementFrequencyCapCount", placementFrequencyCapCountJson);
        String placementFrequencyCapIntervalJson = gson.toJson(placementFrequencyCapInterval);
        editor.putString("placementFrequencyCapInterval", placementFrequencyCapIntervalJson);
        String placementAppLaunchTimeSpentJson = gson.toJson(placementAppLaunchTimeSpent);
        editor.putString("placementAppLaunchTimeSpent", placementAppLaunchTimeSpentJson);

        editor.commit();
        Log.v("placementAdLogs: " + placementAdLogsJson);
        Log.v("adTypeShowLogs: " + adTypeShowLogsJson);
        Log.v("adLogsJson: " + adLogsJson);
    }

    /**
     * Sends an ad_show event with the network and type through API. The callback ignores the
     * outcome, and if building the body throws JSONException, nothing is sent.
     */
    private static void reportShowAd(String adNetwork, String adType) {

        try {
            API api = new API();
            api.request("ad_show",
                    new JSONObject().put("ad_network", adNetwork)
                            .put("ad_type", adType),

                    new APICallback() {
                        @Override
                        public void onFinished(Object... args) {


                        }
                    });
        } catch (JSONException ignored) {

        }
    }

    /**
     * Explains a refused ad only when the device is offline; with a network connection the user
     * sees nothing.
     */
    private static void doMissAd(final Activity calledActivity) {
        if (!Util.isNetworkConnected(calledActivity)) {

            AlertDialog alertDialog = new AlertDialog.Builder(calledActivity).setMessage(Language.show(R.string.alert_message_ad_no_network))
                    .setTitle(Language.show(R.string.alert_title_tips))
                    .setPositiveButton(Language.show(R.string.btn_confirm), null)
                    .setCancelable(false)
                    .show();

        }
    }




    /**
     * Returns the placement's value, else the "default" entry, else 1; the two getters below use
     * the same order but end at 0.
     */
    private static int getPlacementFrequencyCapCount(String placementName) {
        Integer result = placementFrequencyCapCount.get(placementName);
        if (result == null) {
            result = placementFrequencyCapCount.get("default");
        }
        if (result != null) {
            return result;
        } else {
            return 1;
        }
    }
    private static int getPlacementAppLaunchTimeSpent(String placementName) {
        Integer result = placementAppLaunchTimeSpent.get(placementName);
        if (result == null) {
            result = placementAppLaunchTimeSpent.get("default");
        }
        if (result != null) {
            return result;
        } else {
            return 0;
        }
    }

    private static int getPlacementFrequencyCapInterval(String placementName) {
        Integer result = placementFrequencyCapInterval.get(placementName);
        if (result == null) {
            result = placementFrequencyCapInterval.get("default");
        }
        if (result != null) {
            return result;
        } else {
            return 0;
        }
    }

    /**
     * Elapsed milliseconds are divided down to whole seconds, and a timestamp goes only when that
     * exceeds the window. Example: with a window of 60, an entry 61.5 s old gives 61 and is
     * removed, while one 60.9 s old gives 60 and stays. Global logs are pruned for every call,
     * even when the placement has no list.
     */
    private static void cleanAdLogs(String placementName) {
        Log.v("cleanAdLogs");
        Iterator<Date> iter = adLogs.iterator();
        while (iter.hasNext()) {
            Date date = iter.next();
            if ((new Date().getTime() - date.getTime())/1000 > adFrequencyCapInterval) {
                iter.remove();
                Log.v("cleanAdLogs Remove");
            }
        }
        List<Date> dateList = placementAdLogs.get(placementName);
        if (dateList == null) {
            return;
        }
        iter = dateList.iterator();
        while (iter.hasNext()) {
            Date date = iter.next();
            if ((new Date().getTime() - date.getTime())/1000 > getPlacementFrequencyCapInterval(placementName)) {
                iter.remove();
                Log.v("cleanAdLogs Remove");
            }
        }

    }

    /**
     * Prunes first, so the count covers only timestamps still inside the placement window.
     */
    private static int getPlacementShowCount(String placementName) {
        cleanAdLogs(placementName);
        List<Date> dateList = placementAdLogs.get(placementName);
        if (dateList == null) {
            return 0;
        }
        return dateList.size();
    }

    /**
     * A null price adds nothing but still saves. Otherwise the record is added, records older than
     * seven days are dropped and the estimate is recomputed.
     */
    public static void addAdRecord(AdType adType,Double price){
        if (price != null) {
            Log.v("onRevenue: "+adType.toString()+":"+price);
            // Relies on load having put in a list for every AdType.
            adTypeShowLogs.get(adType).add(new AdRecord(price));
            Iterator<AdRecord> iterator = adTypeShowLogs.get(adType).iterator();
            while (iterator.hasNext()) {
                AdRecord adRecord = iterator.next();
                if (adRecord.showDate.before(new Date(System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS)))) {
                    Log.v("remove");
                    iterator.remove();
                }
            }
            updateAdTypeEcpm(adType);
        }
        save(activity);
    }
    /**
     * Stamps the placement and global logs with the close time, prunes them, then saves through
     * the activity kept by init.
     */
    private static void addAdLogs(String placementName){
        List<Date> dateList = placementAdLogs.get(placementName);
        if (dateList == null) {
            dateList = new ArrayList<>();
            placementAdLogs.put(placementName, dateList);
        }
        dateList.add(new Date());
        adLogs.add(new Date());
        cleanAdLogs(placementName);

        save(activity);
    }

    /**
     * Show a interstitial ad
     *
     * @param calledActivity is an instance of an activity
     * @param callback is a callback provided by calledActivity
     */
    public static boolean showInterstitialAd(final Activity calledActivity, final Callback callback) {
        return showInterstitialAd(calledActivity, "default", callback);
    }

    /**
     * Show a interstitial ad
     *
     * @param calledActivity is an instance of an activity
     * @param placement is placement name
     * @param callback is a callback provided by calledActivity
     */
    public static boolean showInterstitialAd(final Activity calledActivity, final String placement, final Callback callback) {
        // Before init this returns false without the offline dialog. hasInterstitialAd applies the
        // caps and the loaded check, and the placement is set on AdmobController before the show.
        // The caller's callback runs with no arguments after the close is logged; true means only
        // that the show was started.
        if (isInit) {
            Log.v("AdController CD time passed, showInterstitialAd");
            boolean isAdShown = false;
            Log.v("showInterstitialAd, admob");
            if (hasInterstitialAd(calledActivity, placement)) {
                AdmobController.currentPlacementName = placement;
                AdmobController.showAd(calledActivity, "interstitial", placement, new AdCallback() {
                    @Override
                    public void onRewarded() {

                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdClosed() {
                        // Caps count closed ads: a timestamp is added only here, when the ad
                        // closes, not when it starts.
                        addAdLogs(placement);
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                });
                isAdShown = true;
            }
            if (isAdShown) {
                Log.v("showInterstitialAd Ad Network Chose: admob");
                reportShowAd("admob", "interstitial");
                return true;
            }
            doMissAd(calledActivity);
            return false;
        }
        return false;
    }



    /**
     * True only when the placement's in-window count is below its cap, the global in-window count
     * is below adFrequencyCapCount, and more whole seconds than the placement's launch delay have
     * passed since appOpenTime. Example with no cap settings: the cap is 1, so after one close the
     * next ad waits until that timestamp is pruned, at least a second later.
     */
    private static boolean canShowAdsFromCd(String placement) {
        Log.v("canShowAdsFromCd Placement: " + placement);
        Log.v("canShowAdsFromCd getPlacementAppLaunchTimeSpent: " + getPlacementAppLaunchTimeSpent(placement));
        // getPlacementShowCount prunes the logs each time it runs, so this log call also prunes;
        // the result below prunes again before counting.
        Log.v("canShowAdsFromCd getPlacementShowCount: " + getPlacementShowCount(placement));
        Log.v("canShowAdsFromCd getPlacementFrequencyCapCount: " + getPlacementFrequencyCapCount(placement));
        Log.v("canShowAdsFromCd getPlacementFrequencyCapInterval: " + getPlacementFrequencyCapInterval(placement));
        Log.v("canShowAdsFromCd adLogs.size(): " + adLogs.size());
        Log.v("canShowAdsFromCd adFrequencyCapCount: " + adFrequencyCapCount);
        Log.v("canShowAdsFromCd adFrequencyCapInterval: " + adFrequencyCapInterval);

        Log.v("canShowAdsFromCd Result: " + ((getPlacementShowCount(placement) < getPlacementFrequencyCapCount(placement)) &&
                (adLogs.size() < adFrequencyCapCount) && ((new Date().getTime() - appOpenTime.getTime()) / 1000) > getPlacementAppLaunchTimeSpent(placement) ? "true" : "False"));
        // getPlacementShowCount is the first operand and is always evaluated, so adLogs is pruned
        // before its size is compared.
        return (getPlacementShowCount(placement) < getPlacementFrequencyCapCount(placement)) &&
                (adLogs.size() < adFrequencyCapCount) && ((new Date().getTime() - appOpenTime.getTime()) / 1000) > getPlacementAppLaunchTimeSpent(placement);
    }






    /**
     * Show a banner ad
     *
     * @param calledActivity is an instance of an activity
     * @return whether the ad is shown successfully
     */
    public static boolean showBannerAd(Activity calledActivity) {

        // Returns false in every case, whether or not init has run.
        return false;
    }

    /**
     * Check whether the banner ad is loaded
     *
     * @param calledActivity is an instance of an activity
     * @return whether the ad is loaded
     */
    public static boolean hasBannerAd(Activity calledActivity) {
        if (isInit) {
            // Banner checks use an empty placement name and skip the frequency caps.
            return AdmobController.hasAd("banner", "");
        }
        return false;
    }

    /**
     * Check whether the interstitial ad is loaded
     *
     * @param calledActivity is an instance of an activity
     * @return whether the ad is loaded
     */
    public static boolean hasInterstitialAd(Activity calledActivity) {
        return hasInterstitialAd(calledActivity, "default");
    }

    /**
     * Check whether the interstitial ad is loaded
     *
     * @param calledActivity is an instance of an activity
     * @param placement is placement name
     * @return whether the ad is loaded
     */
    public static boolean hasInterstitialAd(Activity calledActivity, String placement) {
        if (isInit) {
            // Caps are checked before AdmobController.hasAd, and since canShowAdsFromCd prunes
            // logs, every call here also prunes.
            return canShowAdsFromCd(placement) && AdmobController.hasAd("interstitial", placement);
        }
        return false;
    }

    /**
     * Check whether the rewarded video ad is loaded
     *
     * @param calledActivity is an instance of an activity
     * @return whether the ad is loaded
     */
    public static boolean hasRewardedVideoAd(Activity calledActivity) {
        return hasRewardedVideoAd(calledActivity, "default");
    }

    /**
     * Check whether the rewarded video ad is loaded
     *
     * @param calledActivity is an instance of an activity
     * @param placement is placement name
     * @return whether the ad is loaded
     */
    public static boolean hasRewardedVideoAd(Activity calledActivity, String placement) {
        if (isInit) {
            return canShowAdsFromCd(placement) && AdmobController.hasAd("rewarded_video", placement);
        }
        return false;
    }

    /**
     * Check whether the rewarded interstitial ad is loaded
     *
     * @param calledActivity is an instance of an activity
     * @return whether the ad is loaded
     */
    public static boolean hasRewardedInterstitialAd(Activity calledActivity) {
        return hasRewardedInterstitialAd(calledActivity, "default");
    }

    /**
     * Check whether the rewarded interstitial ad is loaded
     *
     * @param calledActivity is an instance of an activity
     * @param placement is placement name
     * @return whether the ad is loaded
     */
    public static boolean hasRewardedInterstitialAd(Activity calledActivity, String placement) {
        if (isInit) {
            return canShowAdsFromCd(placement) && AdmobController.hasAd("rewarded_interstitial", placement);
        }
        return false;
    }

    /**
     * Show a video ad
     *
     * @param calledActivity is an instance of an activity
     * @return whether the ad is shown successfully
     */
    public static boolean showVideoAd(Activity calledActivity) {

        // Returns false in every case.
        return false;
    }

    /**
     * Show a rewarded video ad
     *
     * @param calledActivity is an instance of an activity
     * @param callback is a callback provided by calledActivity
     */
    public static boolean showRewardedVideoAd(final Activity calledActivity, final Callback callback) {
        return showRewardedVideoAd(calledActivity, "default", callback);
    }

    /**
     * Show a rewarded video ad
     *
     * @param calledActivity is an instance of an activity
     * @param placement is a placement name
     * @param callback is a callback provided by calledActivity
     */
    public static boolean showRewardedVideoAd(final Activity calledActivity, final String placement, final Callback callback) {
        // Same flow as the interstitial path, but the caller's callback can run twice: with true
        // when the reward is earned, and with no arguments after the close is logged.
        if (isInit) {
            Log.v("AdController CD time passed, showRewardedVideoAd");
            boolean isAdShown = false;
            final AdCallback adCallback = new AdCallback() {
                @Override
                public void onRewarded() {
                    if (callback != null) {
                        callback.onFinished(true);
                    }
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {
                    addAdLogs(placement);
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            };
            Log.v("showRewardedVideoAd, admob");
            if (hasRewardedVideoAd(calledActivity, placement)) {
                AdmobController.currentPlacementName = placement;
                AdmobController.showAd(calledActivity, "rewarded_video", placement, adCallback);
                isAdShown = true;
            }
            if (isAdShown) {
                Log.v("RewardedVideo Ad Network Chose: admob");
                reportShowAd("admob", "rewarded_video");
                return true;
            }
            doMissAd(calledActivity);
            return false;
        }
        return false;
    }

    /**
     * Show a rewarded interstitial ad
     *
     * @param calledActivity is an instance of an activity
     * @param callback is a callback provided by calledActivity
     */
    public static boolean showRewardedInterstitialAd(final Activity calledActivity, final Callback callback) {
        return showRewardedInterstitialAd(calledActivity, "default", callback);
    }

    /**
     * Show a rewarded interstitial ad
     *
     * @param calledActivity is an instance of an activity
     * @param placement is a placement name
     * @param callback is a callback provided by calledActivity
     */
    public static boolean showRewardedInterstitialAd(final Activity calledActivity, final String placement, final Callback callback) {
        // Same flow as showRewardedVideoAd, using the rewarded_interstitial type for the check,
        // the show and the report.
        if (isInit) {
            Log.v("AdController CD time passed, showRewardedInterstitialAd");
            boolean isAdShown = false;
            final AdCallback adCallback = new AdCallback() {
                @Override
                public void onRewarded() {
                    if (callback != null) {
                        callback.onFinished(true);
                    }
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {
                    addAdLogs(placement);
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            };
            Log.v("showRewardedInterstitialAd, admob");
            if (hasRewardedInterstitialAd(calledActivity, placement)) {
                AdmobController.currentPlacementName = placement;
                AdmobController.showAd(calledActivity, "rewarded_interstitial", placement, adCallback);
                isAdShown = true;
            }
            if (isAdShown) {
                Log.v("rewarded_interstitial Ad Network Chose: admob");
                reportShowAd("admob", "rewarded_interstitial");
                return true;
            }
            doMissAd(calledActivity);
            return false;
        }
        return false;
    }

    public static boolean showFullscreenAd(final Activity calledActivity) {
        // Returns false in every case.
        return false;
    }

    /**
     * The lifecycle hooks here have empty bodies.
     */
    public static void onStart(Activity calledActivity) {

    }

    public static void onStop(Activity calledActivity) {

    }

    public static void onPause(Activity calledActivity) {

    }

    public static void onResume(Activity calledActivity) {

    }

    public static void onDestroy(Activity calledActivity) {

    }

}
