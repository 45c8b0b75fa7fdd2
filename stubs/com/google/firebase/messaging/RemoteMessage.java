// Stand-in for Firebase Cloud Messaging's RemoteMessage: the sender and the notification's title and body (no
// notification for a data-only message).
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

    public String getFrom() { return sender; }

    public Notification getNotification() { return notification; }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() { return title; }

        public String getBody() { return body; }
    }
}
