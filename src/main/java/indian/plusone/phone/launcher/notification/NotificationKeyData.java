package indian.plusone.phone.launcher.notification;

/**
 * The key of one status-bar notification, as handed to a NotificationsChangedListener.
 */
public class NotificationKeyData {
    public final String notificationKey;

    public NotificationKeyData(String notificationKey) {
        this.notificationKey = notificationKey;
    }
}
