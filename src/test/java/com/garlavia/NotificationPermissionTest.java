/*
 * Checks the notification permission path: with notifications turned off the SDK reports the
 * permission as missing, asks for it through OneSignal's prompt, and logs the system's later
 * answer to Firebase Analytics as a request_notification_result event.
 */
package com.garlavia;

import android.Manifest;
import android.app.NotificationManager;
import android.content.pm.PackageManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationPermissionTest extends HostTest {
    @Test
    public void permissionIsReadAskedThroughOneSignalAndItsResultLogged() throws Exception {
        login("u1");
        // Turning notifications off in Robolectric's NotificationManager shadow is what makes
        // isNotificationPermissionGranted print "-> false" below.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        call("isNotificationPermissionGranted");
        call("requestNotificationPermission");
        assertTrue(out(), out().contains("-> false"));
        // promptCount and promptAnswer are static fields on the OneSignal class this test runs
        // against; exactly one prompt must have been made, with its answer left false.
        assertEquals(1, OneSignal.promptCount);
        assertEquals(false, OneSignal.promptAnswer);

        // Feeds the system's reply straight to the top screen, using the SDK's own request code so
        // the reply matches the SDK's request; the granted result must appear as true in the last
        // logged analytics event.
        host.top().onRequestPermissionsResult(GarlaviaSdk.NOTIFICATION_REQUEST_CODE,
                new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_GRANTED});
        android.util.Pair<String, android.os.Bundle> last = FirebaseAnalytics.loggedEvents.get(FirebaseAnalytics.loggedEvents.size() - 1);
        assertEquals("request_notification_result", last.first);
        assertTrue(last.second.getBoolean("result"));
    }
}
