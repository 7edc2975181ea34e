/*
 * Does the same work as the alarm path of NotificationTaskReceiver, but on the service's worker
 * thread. It finds the task named by the id extra and posts its notification when the app is not
 * running or the task forces it. It then removes one-shot tasks and saves the list.
 */
package com.garlavia;

import android.app.IntentService;
import android.content.Intent;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class NotificationTaskBuildIntentService extends IntentService {

    public NotificationTaskBuildIntentService() {
        super("NotificationTaskBuildIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        android.util.Log.v("LSDevSDK", "onHandleIntent");

        String id = intent.getStringExtra("id");
        if (id == null) return;

        // The application context is passed because the controller keeps whichever context reaches
        // init first.
        NotificationController.init(getApplicationContext());
        NotificationTask task = NotificationController.findNotificationTaskById(id);

        if (task != null) {
            android.util.Log.v("LSDevSDK", "NotificationTaskAlarmReceiver do task id: " + id);

            if (!GarlaviaSdk.isRunning || task.isForceShow()) {
                android.util.Log.v("LSDevSDK", "NotificationTaskAlarmReceiver app not running, build notification");
                task.buildNotification(this);
            }

            // remove task that does not have repeat
            if (task.getRepeatInterval() == 0) {
                NotificationController.removeNotificationTask(id);
            }

            NotificationController.saveNotificationTask();
        }
    }
}
