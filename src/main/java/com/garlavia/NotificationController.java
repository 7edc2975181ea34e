/*
 * Keeps the scheduled notification tasks in one static list, loaded from default shared
 * preferences on the first init and written back as Gson JSON after each change. Adding a task
 * first removes any task with the same id, gives the new one a fresh request code and sets its
 * alarm. Removing a task cancels its alarm before dropping it. init must run before the other
 * methods because they use the stored context and list, and later init calls are ignored.
 */
package com.garlavia;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class NotificationController {
    /**
     * findNotificationTaskById returns the stored instance itself, so changes the alarm handlers
     * make to it, such as the completed count, reach disk on the next save.
     */
    private static ArrayList<NotificationTask> notificationTask;
    private static Context context;
    private static boolean isInit = false;
    /**
     * Saved together with the list so request codes keep increasing across restarts and each
     * task's alarm and notification stay distinct.
     */
    private static int nextRequestCode = 1;

    public static void init(Context ctx) {

        if (!isInit) {
            isInit = true;
            context = ctx;
            fetchNotificationTask();
            Log.v("NotifcationController Task Size: " + notificationTask.size());

            for(int i = 0 ; i < notificationTask.size() ; i++){
                Log.v("NotifcationController task id: " + notificationTask.get(i).getId());
            }
        }
    }

    /**
     * Clears only notifications already shown; stored tasks and their alarms are left in place.
     */
    public static void cancelAllNotification() {

        if (isInit) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }

    public static void rescheduleAllNotificationTask() {

        if (isInit) {
            for(int i = 0; i < notificationTask.size() ; i++){
                notificationTask.get(i).schedule(context);
            }

            NotificationController.saveNotificationTask();
        }
    }

    public static void removeNotificationTask(String id) {

        if (isInit && id != null && !id.equals("")) {
            NotificationTask target = findNotificationTaskById(id);
            if (target != null) {
                target.cancel(context);
                notificationTask.remove(target);
                NotificationController.saveNotificationTask();
            }
        }
    }

    public static void addNotificationTask(String id, String icon, String title, String message, String image, String data, boolean force_show,  int triggerOffset, int repeatInterval) {

        // Id, icon, title and message must be non-empty; image and data only need to be non-null,
        // so an empty image skips the picture.
        if (isInit && id != null && icon != null && title != null && message != null && !id.equals("") && !icon.equals("") && !title.equals("") && !message.equals("") && data != null && image != null) {
            // ensure no dup task id
            removeNotificationTask(id);

            // triggerOffset is added to the current timestamp in seconds, the unit that schedule
            // multiplies by 1000; for example, an offset of 60 fires one minute from now.
            NotificationTask ntfTask = new NotificationTask(nextRequestCode, id, icon, title, message, image, data, force_show, Util.getCurrentTimeStamp() + triggerOffset, repeatInterval, 0);
            nextRequestCode++;
            notificationTask.add(ntfTask);
            ntfTask.schedule(context);

            NotificationController.saveNotificationTask();
        }
    }


    public static NotificationTask findNotificationTaskById(String id) {

        if (id != null) {
            for(int i = 0; i < notificationTask.size() ; i++){
                if (notificationTask.get(i).getId().equals(id)) {
                    return notificationTask.get(i);
                }
            }
        }
        return null;
    }

    private static void fetchNotificationTask() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString("notification", "");
        nextRequestCode = prefs.getInt("notificationRequestCode", 1);
        Log.v("fetchNotificationTask: " + json);

        try {
            // Missing data yields "", which Gson turns into null; the finally block then starts an
            // empty list and resets the code to 1, as the catch does for unparsable JSON.
            notificationTask = (new Gson()).fromJson(json, new TypeToken<ArrayList<NotificationTask>>(){}.getType());
        } catch (Exception e) {
            notificationTask = new ArrayList<>();
            nextRequestCode = 1;
        } finally {
            if (notificationTask == null) {
                notificationTask = new ArrayList<>();
                nextRequestCode = 1;
            }
        }
    }

    public static void saveNotificationTask() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String json;
        try {
            json = (new Gson()).toJson(notificationTask);
        } catch (Exception e) {
            json = "";
            nextRequestCode = 1;
        }

        Log.v("saveNotificationTask: " + json);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("notification", json);
        editor.putInt("notificationRequestCode", nextRequestCode);
        editor.commit();
    }

}
