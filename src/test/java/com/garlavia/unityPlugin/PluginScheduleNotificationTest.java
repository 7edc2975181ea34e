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
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        call("sleep 4");
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(PluginActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
