/*
 * Checks local notifications set up through Unity. A task falling due while the game is in front
 * is not shown, while with the offer wall in front it shows with a channel. A one-off task is
 * removed once shown, and a repeating one counts its completions. Alarms are set again after a
 * reboot and removed on cancel, and NotificationTaskBuildIntentService alone can build and show a
 * task by id.
 */
package com.garlavia;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocalNotificationTest extends HostTest {
    private final NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    private final AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);

    @Test
    public void registeredNotificationsShowWhenDueUnlessTheGameIsInFront() throws Exception {
        login("u1");
        // Its title is Front and its text Text; it falls due within the two seconds slept.
        call("RegisterNotification front icon Front Text 1 0");
        call("sleep 2");
        assertEquals(0, nm.getActiveNotifications().length);
        // A task due while the game is in front is dropped, not kept for later.
        assertNull(NotificationController.findNotificationTaskById("front"));

        call("ShowOfferWall");
        call("RegisterNotification r1 icon Repeat \"Come back\" 5 20");
        call("ScheduleNotification 7 Once \"Your gift\" 3000");
        // Each registered task sets one alarm.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        call("sleep 5");
        assertTrue(out(), out().contains("Notification: Repeat / Come back") && out().contains("Notification: Once / Your gift"));
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertNotNull(nm.getNotificationChannel(shown.getChannelId()));
        assertNull(NotificationController.findNotificationTaskById("7"));
        // The one-off task 7 is gone, while the repeating r1 stays with one completion.
        assertEquals(1, NotificationController.findNotificationTaskById("r1").getCompleteCount());

        call("reboot");
        // After reboot only r1's alarm is set again.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        call("CancelNotification r1");
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertNull(NotificationController.findNotificationTaskById("r1"));

        nm.cancelAll();
        call("RegisterNotification s1 icon Service Built 3600 0");
        Robolectric.buildService(NotificationTaskBuildIntentService.class, new Intent().putExtra("id", "s1")).create().startCommand(0, 1);
        // Polls up to 50 times, 100 ms each, because the service builds the notification away from
        // the test's own steps.
        for (int i = 0; i < 50 && nm.getActiveNotifications().length == 0; i++) {
            host.settle(100);
        }
        assertEquals("Service", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Once the service shows it, s1 is removed like any one-off task.
        assertNull(NotificationController.findNotificationTaskById("s1"));
    }
}
