// Stand-in for the OneSignal SDK (com.onesignal.OneSignal): records what it is given in public static
// fields that tests read. setAppId registers this device and gives it a user id; the push prompt records
// the answer the platform gives (whether notifications are enabled for the app).
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;

import java.util.UUID;

public class OneSignal {
    public static LOG_LEVEL logLevel;
    public static LOG_LEVEL visualLogLevel;
    public static Context context;
    public static String appId;
    public static String externalUserId;
    public static int promptCount;
    public static Boolean promptAnswer;

    private static String userId;

    public static OSDeviceState getDeviceState() {
        return new OSDeviceState(userId);
    }

    public static void setExternalUserId(String id) {
        externalUserId = id;
    }

    public static void promptForPushNotifications() {
        promptCount++;
        // Shows no dialog, unlike OneSignal.
        promptAnswer = context != null && context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }

    public static void setLogLevel(LOG_LEVEL level, LOG_LEVEL visualLevel) {
        logLevel = level;
        visualLogLevel = visualLevel;
    }

    public static void initWithContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void setAppId(String id) {
        appId = id;
        if (userId == null) {
            // Assigned at once, not after a server round trip.
            userId = UUID.randomUUID().toString();
        }
    }

    public enum LOG_LEVEL {
        NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
    }
}
