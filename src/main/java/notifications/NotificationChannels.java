/*
 * Builds a NotificationChannel from id, name and importance; that constructor needs API level 26
 * or higher.
 */
package notifications;

import android.app.NotificationChannel;

public class NotificationChannels {

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
