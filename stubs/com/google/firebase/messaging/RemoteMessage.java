// Stand-in for Firebase Cloud Messaging (a push service, not rebuilt here).
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** Built by what delivers a push: its data, and a notification block when title or body is set. */
    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = data;
        this.notification = (title == null && body == null) ? null : new Notification(title, body);
    }
    public Map<String, String> getData() { return data; }
    public Notification getNotification() { return notification; }

    public static class Notification {
        private final String title, body;
        Notification(String title, String body) { this.title = title; this.body = body; }
        public String getTitle() { return title; }
        public String getBody() { return body; }
    }
}
