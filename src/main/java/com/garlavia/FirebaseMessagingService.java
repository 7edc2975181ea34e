/*
 * Handles data-only FCM messages by routing an action name and a JSON payload. send_notification
 * logs receipt to the backend and queues a local notification. get_notification fetches a pending
 * message from the backend and feeds its action and data back through the same routing. Unknown
 * actions, missing payloads and malformed JSON are ignored.
 */
package com.garlavia;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * Returns without effect when either argument is null, which is how unparsable payloads from
     * onMessageReceived end up dropped.
     */
    private void processMessage(String action, JSONObject data) {
        if (action != null && data != null) {
            if (action.equals("send_notification")) {
                // All six keys must be present; a missing one throws before the receipt is logged
                // or the notification is queued.
                try {
                    String notifactionId = data.getString("id");
                    String title = data.getString("title");
                    String body = data.getString("message");
                    String picture_url = data.getString("picture_url");
                    String notificationAction = data.getString("data");
                    boolean force_show = data.getBoolean("force_show");
                    try {
                        new API().request("notification_log", new JSONObject().put("notificationID", notifactionId).put("action", "receive"), new APICallback() {
                            @Override
                            public void onFinished(Object... data) {
                            }
                        });

                    } catch (JSONException e) {
                    }
                    NotificationController.init(getApplicationContext());
                    NotificationController.addNotificationTask(notifactionId, "icon", title, body, picture_url, notificationAction, force_show, 0, 0);

                } catch (JSONException e) {
                }
            } else if (action.equals("get_notification")) {
                new API().request("notification_get", new JSONObject(), new APICallback() {
                    @Override
                    public void onFinished(Object... data) {
                        // The backend reply is expected as a JSONObject in the first callback
                        // argument; this data parameter shadows the outer payload.
                        JSONObject result = (JSONObject) data[0];

                        try {
                            boolean isSuccess = result.getBoolean("result");
                            // Fails the response when the result code is missing
                            result.getString("resultCode");

                            // The data object is required even on failure. On success its data
                            // field is itself a JSON string that is parsed and routed recursively,
                            // e.g. action send_notification with that string queues a
                            // notification.
                            JSONObject messageData = result.getJSONObject("data");
                            if (isSuccess) {
                                String subAction = messageData.getString("action");
                                String subData = messageData.getString("data");

                                processMessage(subAction, new JSONObject(subData));
                            }
                        } catch (JSONException e) {
                        }

                    }
                });
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        android.util.Log.v("GarlaviaSdk", message.toString());
        // Messages carrying a notification payload are skipped; only data-only messages with at
        // least one entry are routed.
        if (message.getData().size() > 0 && message.getNotification() == null) {
            String action = message.getData().get("action");
            String dataStr = message.getData().get("data");
            JSONObject data = null;
            if (dataStr != null) {
                try {
                    data = new JSONObject(dataStr);
                } catch (JSONException e) {
                }
            }
            android.util.Log.v("GarlaviaSdk", "FCM Message, action = " + action + ", data = " + dataStr);
            processMessage(action, data);
        }
    }
}
