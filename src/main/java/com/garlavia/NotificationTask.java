/*
 * Describes one notification and drives it through Android's alarm and notification services.
 * schedule registers an AlarmManager broadcast to NotificationTaskReceiver carrying the task id.
 * When that alarm fires, buildNotification posts a notification whose tap opens
 * NotificationHandlerActivity with the data and id. cancel removes the alarm by rebuilding the
 * same broadcast PendingIntent. The request code keys the alarm, the tap intent and the
 * notification id, so each task needs its own; the controller saves and restores these fields with
 * Gson.
 */
package com.garlavia;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;

import java.io.IOException;

public class NotificationTask {

    private int requestCode;
    private String id;
    private String icon;
    private String title;
    private String message;
    private String pictureURL;
    private String data;
    /**
     * In seconds, since schedule multiplies it by 1000 for the alarm clock; for a repeating task
     * it is the first firing.
     */
    private int triggerTime;
    /**
     * Seconds between firings; 0 means fire once.
     */
    private int repeatInterval;
    /**
     * Number of notifications posted so far; schedule uses it to decide whether to move a
     * repeating start forward.
     */
    private int completeCount;
    /**
     * When true, the notification is posted even while the SDK reports the app as running.
     */
    private boolean forceShow;

    public NotificationTask(int requestCode, String id, String icon, String title, String message, String pictureURL, String data, boolean forceShow, int triggerTime, int repeatInterval, int completeCount) {
        this.requestCode = requestCode;
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.pictureURL = pictureURL;
        this.data = data;
        this.forceShow = forceShow;
        this.triggerTime = triggerTime;
        this.repeatInterval = repeatInterval;
        this.completeCount = completeCount;
    }

    public void buildNotification(Context context) {

        Log.v("NotificationTask buildNotification");

        try {
            // the intent that is started when the notification is selected
            Intent intent = new Intent(context, NotificationHandlerActivity.class);
            intent.putExtra("data", this.data);
            intent.putExtra("id", this.id);
            // FLAG_UPDATE_CURRENT writes this task's current extras into any existing
            // PendingIntent with the same request code.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // provide the pending intent
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "garlavia")
                    .setContentTitle(title)
                    .setContentText(message)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setLights(Color.RED, 3000, 3000)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            // set the small icon if valid, else the app's own
            int small_icon_id = context.getResources().getIdentifier(icon, "mipmap", context.getPackageName());
            // getIdentifier gives 0 when no mipmap resource has this name.
            if (small_icon_id > 0) {
                 builder.setSmallIcon(small_icon_id);
            } else {
                 builder.setSmallIcon(context.getApplicationInfo().icon);
            }

            if (pictureURL != null && !pictureURL.equals("")){
                try {

                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                    // Picasso's get() loads the picture synchronously, so buildNotification has to
                    // run off the main thread; an IOException leaves the notification without the
                    // picture.
                    style.bigPicture(Picasso.get().load(pictureURL).get());
                    style.bigLargeIcon(Picasso.get().load(pictureURL).get());
                    style.setSummaryText(message);
                    builder.setStyle(style);
                } catch (IOException e) {

                }
            }

            // Build the notification and issues it with notification manager.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist only from Android O onward; creating the same channel id on each
                // build does not add a second channel.
                notificationManager.createNotificationChannel(new NotificationChannel("garlavia", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Because the request code is the notification id, a repeating task replaces its own
            // earlier notification rather than stacking them.
            notificationManager.notify(requestCode, builder.build());

            // Counted only after notify succeeds; any exception is logged and leaves the count
            // unchanged.
            completeCount++;
        } catch (Exception e) {
            Log.v(e.getMessage());
        }
    }

    public void cancel(Context context) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationTaskReceiver.class);
        // PendingIntent matching ignores extras, so this intent without the id still finds the
        // alarm that schedule set with the same request code.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (alarmIntent != null) {
            alarmIntent.cancel();
            alarmMgr.cancel(alarmIntent);
        }
    }

    public void schedule(Context context) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationTaskReceiver.class);
        intent.putExtra("id", this.id);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (this.repeatInterval == 0) {
            // Widened to long before multiplying, since seconds times 1000 exceeds the int range.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, (long)this.triggerTime * (long)1000, alarmIntent);
        } else {

            int triggetRepeat;
            long triggerTime = this.triggerTime;

            // Number of intervals, rounded up, between the stored first firing and now. Example:
            // triggerTime 1000, now 1250 and repeatInterval 100 give ceil(2.5) = 3.
            triggetRepeat = (int) Math.ceil((double) (Util.getCurrentTimeStamp() - this.triggerTime) / this.repeatInterval);

            // Only a task that has already fired and whose start is past is moved; with the
            // numbers above the alarm starts at 1000 + 3 × 100 = 1300, the next slot after now.
            if (this.completeCount > 0 &&  triggerTime < Util.getCurrentTimeStamp() ) {
                // pick the nearest
                triggerTime = triggerTime + (triggetRepeat * repeatInterval);
            }

            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime * (long)1000, (long)this.repeatInterval * (long)1000, alarmIntent);
        }
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getTriggerTime() {
        return this.triggerTime;
    }

    public void setTriggerTime(int triggerTime) {
        this.triggerTime = triggerTime;
    }

    public long getRepeatInterval() {
        return this.repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public int getCompleteCount() {
        return this.completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public boolean isForceShow() {
        return forceShow;
    }

    public void setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }
}
