// Stand-in for Firebase Cloud Messaging's RemoteMessage: d() sender, h() notification (c() title, a() body;
// null for a data-only message).
package com.google.firebase.messaging;

public class RemoteMessage {
    private final String sender;
    private final Notification notification;

    public RemoteMessage(String sender, String title, String body) {
        this.sender = sender;
        this.notification = new Notification(title, body);
    }

    /** A data-only message: it has no notification part. */
    public RemoteMessage(String sender) {
        this.sender = sender;
        this.notification = null;
    }

    public String d() { return sender; }

    public Notification h() { return notification; }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String c() { return title; }

        public String a() { return body; }
    }
}
