package services;

import android.content.Context;
import android.content.Intent;

/**
 * Starts a service that will put itself in the foreground.
 */
public final class ServiceLauncher {
    private ServiceLauncher() {
    }

    public static void startForeground(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
