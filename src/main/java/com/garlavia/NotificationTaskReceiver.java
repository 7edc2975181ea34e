package com.garlavia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationTaskReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.v("NotificationTaskAlarmReceiver onReceive");

        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            Log.v("Boot Complete");

            NotificationController.init(context.getApplicationContext());
            NotificationController.rescheduleAllNotificationTask();
            return;
        }

        Log.v("onAlarm");

        String id = intent.getStringExtra("id");

        NotificationController.init(context);
        NotificationTask task = NotificationController.findNotificationTaskById(id);

        if (task != null) {
            Log.v("GarlaviaSdk", "NotificationTaskAlarmReceiver do task id: " + id);

            if (!GarlaviaSdk.isRunning || task.isForceShow()) {
                Log.v("GarlaviaSdk", "NotificationTaskAlarmReceiver app not running, build notification");
                task.buildNotification(context);
            }

            // remove task that does not have repeat
            if (task.getRepeatInterval() == 0) {
                NotificationController.removeNotificationTask(id);
            }

            NotificationController.saveNotificationTask();
        }
    }
}
