// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): records what it is given in public static
// fields that tests read; start() reports an organic install to the conversion listener (posted on the
// main looper).
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    public static final List<Pair<String, Map<String, Object>>> loggedEvents = new CopyOnWriteArrayList<>();
    public static Map<String, Object> additionalData;
    public static String customerUserId;
    public static boolean debugLog;
    public static String devKey;
    public static boolean started;

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setAdditionalData(Map<String, Object> data) {
        additionalData = data;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(new Pair<>(eventName, eventValues == null ? null : new HashMap<>(eventValues)));
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        started = true;
        AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            // Only af_status and af_message are sent; the AppsFlyer SDK's conversion data also
            // carries keys such as is_first_launch and install_time.
            Map<String, Object> conversionData = new HashMap<>();
            conversionData.put("af_status", "Organic");
            conversionData.put("af_message", "organic install");
            new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataSuccess(conversionData));
        }
    }
}
