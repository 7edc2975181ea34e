/*
 * Wraps Firebase Analytics behind static helpers that translate the SDK's own event and parameter
 * names to Firebase ones, and registers the device's FCM token with the backend. init must run
 * first: until it has, setUserProperty and logEvent silently do nothing, while updateToken works
 * independently of it. Names missing from the maps pass through unchanged.
 */
package com.garlavia;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

import org.json.JSONObject;

public class FirebaseController {
    /**
     * Keys are the SDK's own names and values are what Firebase receives, e.g. COMPLETE_ZONE is
     * sent as the post-score event. These maps are filled only by init.
     */
    public static HashMap<String, String> eventNameMap = new HashMap<String, String>();
    public static HashMap<String, String> eventParamMap = new HashMap<String, String>();

    private static boolean isInit = false;
    private static FirebaseAnalytics firebaseAnalytics;

    public static void init(Activity activity) {
        // Repeated calls are ignored, so the maps are filled and APP_OPEN is logged once while the
        // class stays loaded.
        if (!isInit) {
            eventNameMap.put("APP_OPEN", FirebaseAnalytics.Event.APP_OPEN);
            eventNameMap.put("LOGIN", FirebaseAnalytics.Event.LOGIN);
            eventNameMap.put("SIGN_UP", FirebaseAnalytics.Event.SIGN_UP);
            eventNameMap.put("COMPLETE_ZONE", FirebaseAnalytics.Event.POST_SCORE);

            eventParamMap.put("LEVEL", FirebaseAnalytics.Param.LEVEL);
            eventParamMap.put("SCORE", FirebaseAnalytics.Param.SCORE);
            eventParamMap.put("UID", "uid");
            eventParamMap.put("GAME_PLAY_COUNT", "game_play_count");


            firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            firebaseAnalytics.setUserProperty("deviceId", GarlaviaSdk.getDeviceId(activity));
            // isInit must be set before logging APP_OPEN, because logEvent drops events while it
            // is false.
            isInit = true;
            logEvent("APP_OPEN", null);

        }
    }

    public static void setUserProperty(String key, String value) {
        if (isInit) {
            // For example, key LEVEL is stored under Firebase's level parameter name and UID under
            // "uid", while an unmapped key such as "vip" is used as given.
            if (eventParamMap.get(key) != null) {
                firebaseAnalytics.setUserProperty(eventParamMap.get(key), value);
            } else {
                firebaseAnalytics.setUserProperty(key, value);
            }
        }
    }

    public static void logEvent(String eventName, Bundle params) {
        if (isInit) {
            if (eventNameMap.get(eventName) != null) {
                firebaseAnalytics.logEvent(eventNameMap.get(eventName), params);
            } else {
                firebaseAnalytics.logEvent(eventName, params);
            }
        }
    }

    public static void updateToken() {
        // The token arrives asynchronously. A failed fetch is logged and dropped, and a successful
        // one is sent to the cm_register endpoint with type fcm, ignoring the reply and any
        // exception.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.v("FirebaseController", "Fetching FCM registration token failed " + task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        if (token != null) {
                            try {
                                Log.v("FCM ID = " + token);

                                JSONObject form = new JSONObject();

                                form.put("type", "fcm");
                                form.put("token", token);
                                new API().request("cm_register", form, new APICallback() {
                                    @Override
                                    public void onFinished(Object... data) {
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }
                });
    }
}
