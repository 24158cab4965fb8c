package playback;

import android.app.Service;

/**
 * Takes a service out of the foreground and removes its notification.
 */
public final class PlaybackReleaser {
    private PlaybackReleaser() {
    }

    public static void release(Service service) {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }
}
