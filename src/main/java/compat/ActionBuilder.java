package compat;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;

/**
 * Permission requests and the playback notification's heart and stop actions.
 */
public final class ActionBuilder {
    public static final int PERMISSION_REQUEST = 1;

    private ActionBuilder() {
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, PERMISSION_REQUEST);
    }

    public static Notification.Action.Builder createHeartBuilder(Context context) {
        return new Notification.Action.Builder(Icon.createWithResource(context, android.R.drawable.star_big_on), "♥", null);
    }

    public static Notification.Action.Builder createStopBuilder(Context context) {
        return new Notification.Action.Builder(Icon.createWithResource(context, android.R.drawable.ic_menu_close_clear_cancel), "Arrêter", null);
    }

    public static Notification.Action.Builder attachHeartIntent(Notification.Action.Builder builder, PendingIntent intent) {
        return attachIntent(builder, intent);
    }

    public static Notification.Action.Builder attachStopIntent(Notification.Action.Builder builder, PendingIntent intent) {
        return attachIntent(builder, intent);
    }

    // The builder has no setter for its intent: the action is rebuilt around the given one.
    private static Notification.Action.Builder attachIntent(Notification.Action.Builder builder, PendingIntent intent) {
        Notification.Action action = builder.build();
        action.actionIntent = intent;
        return new Notification.Action.Builder(action);
    }
}
