// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.RemoteMessage): a data map and an
// optional notification part.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = new HashMap<>(data);
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage{data=" + data + ", notification=" + notification + "}";
    }

    /**
     * Unlike the library's Notification, this one has no getTitle or getBody, so title and body
     * appear only in toString.
     */
    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        @Override
        public String toString() {
            return "Notification{title=" + title + ", body=" + body + "}";
        }
    }
}
