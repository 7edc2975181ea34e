/*
 * Sends Firebase data messages to the app's messaging service through the host. It checks that
 * they show as notifications, that receiving and opening them is logged to the backend, and that
 * tapping each one runs its action. The actions are a web link, a store page, or a download offer
 * that leads back to the game with a popup.
 */
package com.garlavia;

import android.app.Notification;
import android.app.NotificationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushNotificationTest extends HostTest {
    /** An FCM data message asking to show a notification whose tap runs {action, data: {key: value}}. */
    private void push(String id, String title, String action, String key, String value) throws Exception {
        // The tap action is JSON whose data field is itself a JSON string; the whole action is
        // then placed as a string in the message's data field, so each level is encoded once.
        JSONObject click = new JSONObject().put("action", action).put("data", new JSONObject().put(key, value).toString());
        call("push send_notification " + new JSONObject().put("id", id).put("title", title).put("message", "m")
                .put("picture_url", "").put("data", click.toString()).put("force_show", true));
    }

    @Test
    public void pushedNotificationsShowAndTheirTapRunsTheirAction() throws Exception {
        login("u1");
        assertTrue(backend.actions().contains("cm_register"));
        push("p1", "Sale", "go_url", "url", "https://example.com/sale");
        push("p2", "Market", "go_market", "package_name", "com.other.game");
        assertTrue(out(), out().contains("Notification: Sale / m") && out().contains("Notification: Market / m"));
        // Only the last log is checked: the receipt of p2, logged as "receive".
        assertEquals("{\"notificationID\":\"p2\",\"action\":\"receive\"}", backend.lastData("notification_log"));

        call("ShowOfferWall");
        // A get_notification push with empty data still produces a third notification, "Daily
        // gift", which carries a picture.
        call("push get_notification {}");
        Notification gift = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().get(2);
        assertEquals("Daily gift", gift.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(gift.extras.get(Notification.EXTRA_PICTURE));
        call("back");

        // No view reads Sale, so the host taps the notification with that title and sends its
        // content intent.
        call("tap Sale");
        assertTrue(out(), out().contains("Intent: Intent { act=android.intent.action.VIEW dat=https://example.com/"));
        assertEquals("{\"notificationID\":\"p1\",\"action\":\"open\"}", backend.lastData("notification_log"));
        call("tap Market");
        assertTrue(out(), out().contains("Intent: Intent { act=android.intent.action.VIEW dat=market://details/"));
        // The gift notification records offer 1 for download, passes through
        // NotificationHandlerActivity back to the game, and makes the next lobby popup a
        // notificationDownload.
        call("tap \"Daily gift\"");
        assertEquals(1, GarlaviaSdk.autoDownloadOfferId);
        assertTrue(out(), out().contains("Screen: NotificationHandlerActivity\nScreen: UnityActivity"));
        call("GetLobbyPopupMessage false");
        assertTrue(out(), out().contains("<sp>notificationDownload"));
    }
}
