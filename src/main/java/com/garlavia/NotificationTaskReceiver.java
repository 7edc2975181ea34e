/*
 * Handles two broadcasts. After a boot it reloads the stored tasks and sets all their alarms
 * again, since alarms do not survive a restart. Any other broadcast is a task's alarm, and its id
 * extra names the task to show.
 */
package com.garlavia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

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

        final String id = intent.getStringExtra("id");

        NotificationController.init(context);
        final NotificationTask task = NotificationController.findNotificationTaskById(id);

        // A null id, or one no longer stored, finds no task, and the broadcast ends without work.
        if (task != null) {
            Log.v("GarlaviaSdk", "NotificationTaskAlarmReceiver do task id: " + id);
            // Decided before going async, from the running flag at the moment the alarm arrives.
            final boolean build = !GarlaviaSdk.isRunning || task.isForceShow();
            // goAsync keeps the broadcast alive past onReceive until result.finish runs in
            // onPostExecute.
            final PendingResult result = goAsync();
            // the notification's picture is loaded from the network, which the main thread may not do
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (build) {
                        Log.v("GarlaviaSdk", "NotificationTaskAlarmReceiver app not running, build notification");
                        task.buildNotification(context);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    // remove task that does not have repeat
                    if (task.getRepeatInterval() == 0) {
                        NotificationController.removeNotificationTask(id);
                    }

                    NotificationController.saveNotificationTask();
                    result.finish();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
