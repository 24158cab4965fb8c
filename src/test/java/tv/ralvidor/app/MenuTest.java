/*
 * Checks the gear menu and the action row: openMenu clicks the gear and gathers the text of each
 * TextView in the popup, one per line, so tests can match the lines that depend on the quality,
 * background mode, smoothness diagnosis and stats. Other tests start the share and write intents
 * from the action row, read the viewer id, and open the diagnostic and identifier dialogs by long
 * clicks.
 */
package tv.ralvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.ralvidor.app.AppHarness.advance;

import analytics.EventStamp;
import analytics.StatsListener;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.player.PlayerMenuAction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Rule
    public final AppHarness app = new AppHarness();

    /**
     * Each call opens a new popup; the earlier one is dismissed, as the check on first shows.
     */
    private static String openMenu(MainActivity activity) {
        activity.gearBtn.performClick();
        ViewGroup box = (ViewGroup) activity.popup.getContentView();
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof TextView) {
                lines.append(((TextView) box.getChildAt(i)).getText()).append('\n');
            }
        }
        return lines.toString();
    }

    @Test
    public void menuLinesFollowTheState() {
        MainActivity activity = app.launch();
        String smooth = openMenu(activity);
        // A check mark marks the selected quality, and the other entries are indented.
        assertTrue(smooth, smooth.contains("✓   Auto\n      HD\n      Économie\n"));
        assertTrue(smooth, smooth.contains("Lecture en arrière-plan : désactivée\nLecture fluide\ndébit : mesure en cours · images perdues : 0/min\nVersion 1.0.32"));

        PopupWindow first = activity.popup;
        // A 720-line video adds "(720p)" to the Auto line.
        activity.videoHeight = 720;
        activity.rebufferTimes.add(System.currentTimeMillis());
        activity.rebufferTimes.add(System.currentTimeMillis());
        // The rebuffer 200 s old falls out of the window when the menu is built, leaving the two
        // recent ones.
        activity.rebufferTimes.add(System.currentTimeMillis() - 200_000L);
        // 2,000,000 bit/s reads as "2.0 Mb/s"; with two recent rebuffers the menu advises the
        // Économie quality.
        activity.bandwidthEstimate = 2_000_000L;
        String slowLink = openMenu(activity);
        assertFalse(first.isShowing());
        assertTrue(slowLink, slowLink.contains("✓   Auto (720p)\n"));
        assertTrue(slowLink, slowLink.contains("Connexion trop lente : choisissez Économie\ndébit : 2.0 Mb/s"));
        assertEquals(2, activity.rebufferTimes.size());

        // A 5,000,000 bit/s report and 151 dropped frames per minute; with the rebuffers cleared
        // this gives the slow-device line.
        activity.player.dispatch(activity.player.statsListeners, 1, l -> ((StatsListener) l).onBandwidthReported(new EventStamp(), 1, 1L, 5_000_000L));
        activity.player.dispatch(activity.player.statsListeners, 2, l -> ((StatsListener) l).onCountReported(new EventStamp(), 151));
        activity.rebufferTimes.clear();
        String slowDevice = openMenu(activity);
        assertTrue(slowDevice, slowDevice.contains("Appareil trop lent : image allégée (activé)\ndébit : 5.0 Mb/s · images perdues : 151/min"));

        // While the popup is open the controls stay shown past 4 s; once it is dismissed they hide
        // within 4 s.
        advance(5000);
        assertEquals(View.VISIBLE, activity.gearBtn.getVisibility());
        activity.popup.dismiss();
        advance(4000);
        assertEquals(View.GONE, activity.gearBtn.getVisibility());
    }

    @Test
    public void shareAndWriteStartTheirIntents() {
        MainActivity activity = app.launch();
        // In the action row, child 2 is share and child 3 is write.
        ViewGroup actions = (ViewGroup) activity.heartsView.getParent();
        actions.getChildAt(2).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share intent is wrapped in a chooser, so the ACTION_SEND intent is read from its
        // extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" : https://www.live-channel.example"));
        actions.getChildAt(3).performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, write.getAction());
        assertEquals(app.server.url() + "/ecrire", write.getDataString());
    }

    @Test
    public void viewerIdIsKeptAndDialogsShowTheirText() {
        MainActivity activity = app.launch();
        // Action 5 returns the viewer id, 36 characters long, and the supplier returns the same id
        // afterwards.
        String id = (String) new PlayerMenuAction(activity, 5).execute();
        assertEquals(36, id.length());
        assertEquals(id, activity.viewerIdSupplier.get());

        // A long click on the gear opens the Diagnostic dialog; the 10 ms let its display run.
        assertTrue(activity.gearBtn.performLongClick());
        advance(10);
        AlertDialog diag = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Diagnostic", shadowOf(diag).getTitle().toString());
        assertEquals("Détection du service…", shadowOf(diag).getMessage().toString());
        // updateDiagModal changes the message of the open dialog instead of opening another.
        activity.updateDiagModal("Service trouvé");
        assertEquals(diag, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Service trouvé", shadowOf(diag).getMessage().toString());

        // A long click on the write button shows the viewer id in its own dialog.
        assertTrue(((ViewGroup) activity.heartsView.getParent()).getChildAt(3).performLongClick());
        advance(10);
        ShadowAlertDialog key = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Votre identifiant", key.getTitle().toString());
        assertEquals(id, key.getMessage().toString());
    }
}
