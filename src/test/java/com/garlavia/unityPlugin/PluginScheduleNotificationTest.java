/*
 * Schedules two local notifications through the older bridge, the second with a leading 7 before
 * the icon id. It checks that none is posted at once, both are posted after "sleep 4", and the
 * "Come back" one opens PluginActivity.
 */
package com.garlavia.unityPlugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garlavia.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PluginScheduleNotificationTest extends PluginHostTest {
    @Test
    public void scheduledNotificationComesWhenDueAndOpensPluginActivity() throws Exception {
        call("ScheduleNotification " + R.mipmap.app_icon + " Title \"Come back\" 5");
        call("ScheduleNotification 7 " + R.mipmap.app_icon + " Title \"Your gift is ready\" 5");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Read from Robolectric's shadow of the notification manager, which lists every
        // notification posted so far.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        call("sleep 4");
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().stream()
                .filter(each -> "Come back".equals(each.extras.getCharSequence(Notification.EXTRA_TEXT).toString())).findFirst().get();
        // The content intent is read back through Robolectric's shadow to get the activity class
        // it starts.
        assertEquals(PluginActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
