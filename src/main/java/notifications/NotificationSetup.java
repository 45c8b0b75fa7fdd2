package notifications;

public class NotificationSetup {

    // Nothing to prepare before a channel is created
    public static void prepare() {}
}
