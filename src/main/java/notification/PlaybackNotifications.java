package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The playback notification's channel: low importance, so it neither sounds nor pops up.
 */
public final class PlaybackNotifications {
    private static final String CHANNEL_ID = "lecture";

    private PlaybackNotifications() {
    }

    /** The channel's id. */
    public static String prepareChannel() {
        return CHANNEL_ID;
    }

    public static NotificationChannel createChannel() {
        return new NotificationChannel(prepareChannel(), "Lecture en arrière-plan", NotificationManager.IMPORTANCE_LOW);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setDescription("Le direct continue quand l’application est fermée");
        channel.setShowBadge(false);
        channel.setSound(null, null);
    }

    public static Notification.Builder createBuilder(Context context) {
        return new Notification.Builder(context, prepareChannel());
    }
}
