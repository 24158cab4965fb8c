/*
 * Checks background playback: the gear menu row toggles it, turning it on asks for the
 * notification permission and starts PlaybackService in the foreground with a low-importance
 * notification, the service's action intents reach the activity, and the player keeps playing
 * through stop only while the mode is on. Helpers find the row in the popup, take the start intent
 * Robolectric recorded and build the real service from it, then deliver further actions by calling
 * onStartCommand directly.
 */
package tv.ralvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.ralvidor.app.AppHarness.advance;
import static tv.ralvidor.app.AppHarness.await;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    @Rule
    public final AppHarness app = new AppHarness();

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Each call clicks the gear again to reopen the popup, then scans only its direct children;
     * the match is on the label prefix because the text ends with the current state.
     */
    private static TextView backgroundRow(MainActivity activity) {
        activity.gearBtn.performClick();
        ViewGroup box = (ViewGroup) activity.popup.getContentView();
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof TextView && ((TextView) box.getChildAt(i)).getText().toString().startsWith("Lecture en arrière-plan")) {
                return (TextView) box.getChildAt(i);
            }
        }
        throw new AssertionError("no background row");
    }

    /**
     * One click turns the mode on, and the asserted label shows it starts off with the sample
     * preferences.
     */
    private MainActivity launchInBackgroundMode() {
        MainActivity activity = app.launch();
        TextView row = backgroundRow(activity);
        row.performClick();
        assertEquals("Lecture en arrière-plan : activée", row.getText().toString());
        return activity;
    }

    private ServiceController<PlaybackService> startService() {
        // getNextStartedService takes the oldest recorded start, so each test consumes the
        // activity's start request exactly once here.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(PlaybackService.class.getName(), started.getComponent().getClassName());
        // create then startCommand runs onCreate and onStartCommand with the recorded intent,
        // flags 0 and start id 1, as the system would.
        return Robolectric.buildService(PlaybackService.class, started).create().startCommand(0, 1);
    }

    private static void send(ServiceController<PlaybackService> service, String action) {
        // A bare action intent with start id 2, bypassing the controller.
        service.get().onStartCommand(new Intent(action), 0, 2);
    }

    @Test
    public void turningOnStartsTheServiceWithItsNotificationAndOffStopsIt() {
        MainActivity activity = launchInBackgroundMode();
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        PlaybackService service = startService().get();
        assertEquals(17, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(2, notification.actions.length);
        assertEquals("Arrêter", notification.actions[1].title.toString());
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(notification.getChannelId()).getImportance());

        // A second click on the row turns the mode off, which clears the saved flag and records a
        // stopService for PlaybackService.
        backgroundRow(activity).performClick();
        assertFalse(PlaybackService.Companion.isEnabled(activity));
        assertEquals(PlaybackService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void notificationHeartQueuesAHeartAndStopLeaves() {
        MainActivity activity = launchInBackgroundMode();
        // The server counts hearts per clip id, so the heart can only be checked once a clip is
        // known.
        await(() -> activity.currentClip != null);
        ServiceController<PlaybackService> service = startService();
        send(service, "tv.ralvidor.app.HEART");
        await(() -> app.server.hearts.getOrDefault(activity.currentClip, 0L) == 1L);
        send(service, "tv.ralvidor.app.STOP");
        // Lets the main-thread work posted by STOP run before the checks.
        advance(10);
        assertTrue(activity.player.released);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void playerPausesInTheBackgroundOnlyWithoutBackgroundMode() {
        MainActivity activity = app.launch();
        await(() -> activity.player.playWhenReady);
        // Drives onPause then onStop; without background mode the player stops wanting to play and
        // resumes on start/resume.
        app.controller.pause().stop();
        assertFalse(activity.player.playWhenReady);
        app.controller.start().resume();
        assertTrue(activity.player.playWhenReady);
        // Setting "fond" directly, with no menu click, is enough: the next stop leaves
        // playWhenReady on.
        context.getSharedPreferences("ralvidor", 0).edit().putBoolean("fond", true).commit();
        app.controller.pause().stop();
        assertTrue(activity.player.playWhenReady);
        // A fresh launch with the saved flag on starts the service by itself.
        app.launch();
        assertEquals(PlaybackService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }
}
