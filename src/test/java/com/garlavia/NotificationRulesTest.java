/*
 * Tests the local notification rules without the host. It checks when a NotificationTask sets its
 * alarm and whether the alarm repeats. It also checks how NotificationController loads saved tasks
 * from default shared preferences, replaces a task with the same id, hands out request codes from
 * a saved counter and saves the list back.
 */
package com.garlavia;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = context.getSystemService(AlarmManager.class);

    /**
     * Schedules a new task with request code 1 and the given trigger time and repeat interval
     * (both in seconds) and complete count, then reads the alarm Robolectric recorded for it.
     */
    private ScheduledAlarm scheduled(int triggerTime, int repeat, int completeCount) {
        new NotificationTask(1, "t", "icon", "T", "M", "", "", false, triggerTime, repeat, completeCount).schedule(context);
        return shadowOf(alarms).getNextScheduledAlarm();
    }

    @Test
    public void scheduleRepeatsFromTheNearestTimeOnceShownElseFromTheFirst() {
        int now = Util.getCurrentTimeStamp();
        // Util gives whole seconds while alarms hold milliseconds, hence the factors of 1000; a
        // repeat of 0 gives a one-shot alarm with interval 0.
        ScheduledAlarm once = scheduled(now + 30, 0, 0);
        assertEquals((now + 30) * 1000L, once.triggerAtTime);
        assertEquals(0, once.interval);
        // A task never shown yet (complete count 0) keeps its first trigger time even though it is
        // 25 s in the past, and repeats every 10 000 ms.
        ScheduledAlarm first = scheduled(now - 25, 10, 0);
        assertEquals((now - 25) * 1000L, first.triggerAtTime);
        assertEquals(10000, first.interval);
        // Once shown, the alarm moves to the first repeat at or after now: now−25 plus three steps
        // of 10 is now+5. From now−20, two steps land exactly on now, which counts. A future start
        // of now+40 stays as it is.
        assertEquals((now + 5) * 1000L, scheduled(now - 25, 10, 3).triggerAtTime);
        assertEquals(now * 1000L, scheduled(now - 20, 10, 3).triggerAtTime);
        assertEquals((now + 40) * 1000L, scheduled(now + 40, 10, 3).triggerAtTime);
    }

    @Test
    public void controllerLoadsSavedTasksAndKeepsOneTaskAnId() {
        // Saves a counter of 5 and one task "a" that holds request code 4 and complete count 2, so
        // init has something to load.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("notificationRequestCode", 5)
                .putString("notification", "[{\"requestCode\":4,\"id\":\"a\",\"icon\":\"icon\",\"title\":\"A\",\"message\":\"M\","
                        + "\"pictureURL\":\"\",\"data\":\"\",\"triggerTime\":100,\"repeatInterval\":60,\"completeCount\":2,\"forceShow\":true}]").commit();
        NotificationController.init(context);
        NotificationTask a = NotificationController.findNotificationTaskById("a");
        assertEquals(2, a.getCompleteCount());
        assertEquals(4, a.getRequestCode());

        // Re-adding "a" replaces it (new title) and gives it the counter's next code, 5; "b" gets
        // 6. "c", whose icon is empty, is not kept and takes no code, so the counter ends at 7.
        NotificationController.addNotificationTask("a", "icon", "A2", "M", "", "", false, 60, 0);
        NotificationController.addNotificationTask("b", "icon", "B", "M", "", "", false, 60, 0);
        NotificationController.addNotificationTask("c", "", "C", "M", "", "", false, 60, 0);
        assertEquals("A2", NotificationController.findNotificationTaskById("a").getTitle());
        assertEquals(5, NotificationController.findNotificationTaskById("a").getRequestCode());
        assertEquals(6, NotificationController.findNotificationTaskById("b").getRequestCode());
        assertNull(NotificationController.findNotificationTaskById("c"));
        // Two alarms and two saved ids, one for each kept task; splitting on the quoted key gives
        // one more piece than there are occurrences.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        String saved = PreferenceManager.getDefaultSharedPreferences(context).getString("notification", "");
        assertEquals(2, saved.split("\"id\"").length - 1);
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(context).getInt("notificationRequestCode", 0));
    }
}
