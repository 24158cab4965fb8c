/*
 * Checks the player settings panel of ControlView on its own, with a Player built directly and no
 * channel server: track resets only take effect while the player offers
 * COMMAND_SET_TRACK_PARAMETERS, settings rows switch the panel to the speed or track list, and
 * event dispatch skips released listener entries. The @Before step hosts the view in a plain
 * activity, seeds the track parameters with two overrides, a disabled type, a language and
 * preferred flags, and opens the settings window, so every test starts from non-default parameters
 * and an open panel.
 */
package tv.ralvidor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import app.media.Player;
import app.player.ClickHandler;
import app.player.ImageLoadTask;

import controls.ControlView;
import controls.SettingsViewHolder;

import events.ListenerEntry;
import events.ListenerEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.ItemAdapter;

import tracks.TrackParameters;
import tracks.TrackParametersBuilder;

@RunWith(RobolectricTestRunner.class)
public class PlayerUiTest {
    private ControlView view;
    private final Player player = new Player();

    @Before
    public void showControls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new ControlView(activity);
        activity.setContentView(view);
        view.player = player;
        TrackParametersBuilder builder = new TrackParametersBuilder(null);
        // Overrides 1 and 3, type 1 disabled, French and preferred flags 4: all non-default, so
        // each reset shows in the parameters.
        builder.overrides.addAll(Arrays.asList(1, 3));
        builder.setTypeDisabled(1, true);
        builder.setLanguages(new String[] {"fr"});
        builder.preferredFlags = 4;
        player.setTrackParameters(new TrackParameters(builder));
        view.showSettings(view.settingsAdapter, view.settingsButton);
    }

    @Test
    public void resetsNeedCommand29() {
        // Without the command, clicks 3 and 5 leave the very same parameters object and the window
        // open.
        player.availableCommands.remove(Player.COMMAND_SET_TRACK_PARAMETERS);
        TrackParameters before = player.getTrackParameters();
        new ClickHandler(3, view.trackAdapter).onClick(view);
        new ClickHandler(5, view.trackAdapter).onClick(view);
        assertSame(before, player.getTrackParameters());
        assertTrue(view.settingsWindow.isShowing());

        player.availableCommands.add(Player.COMMAND_SET_TRACK_PARAMETERS);
        // With the command, click 3 keeps only override 3, re-enables all types, shows "Auto" as
        // the row's subtitle and closes the window.
        new ClickHandler(3, view.trackAdapter).onClick(view);
        assertEquals(Set.of(3), player.getTrackParameters().overrides);
        assertTrue(player.getTrackParameters().disabledTypes.isEmpty());
        assertEquals("Auto", view.settingsAdapter.subTexts[1]);
        assertFalse(view.settingsWindow.isShowing());

        view.showSettings(view.settingsAdapter, view.settingsButton);
        // Click 5 is the full reset: it clears overrides and languages, sets the ignored flags to
        // -3 and the preferred flags to 0, and closes the window.
        new ClickHandler(5, view.trackAdapter).onClick(view);
        TrackParameters reset = player.getTrackParameters();
        assertTrue(reset.overrides.isEmpty());
        assertEquals(-3, reset.ignoredFlags);
        assertEquals(0, reset.preferredFlags);
        assertArrayEquals(new String[0], reset.languages);
        assertFalse(view.settingsWindow.isShowing());
    }

    @Test
    public void settingsRowsOpenTheirListOrClose() {
        RecyclerView list = new RecyclerView();
        list.setAdapter(view.settingsAdapter);
        SettingsViewHolder holder = new SettingsViewHolder(view);
        // Bound at position 0 the row opens the speed list, at 1 the track list.
        holder.bind(list, 0);
        new ClickHandler(4, holder).onClick(view);
        assertSame(view.speedAdapter, view.shownAdapter);
        holder.bind(list, 1);
        new ClickHandler(4, holder).onClick(view);
        assertSame(view.trackAdapter, view.shownAdapter);
        assertTrue(view.settingsWindow.isShowing());
        // The holder reads the list's adapter at click time, so once the adapter is not the
        // settings one a click closes the window instead.
        list.setAdapter(new ItemAdapter("autre"));
        new ClickHandler(4, holder).onClick(view);
        assertFalse(view.settingsWindow.isShowing());
    }

    @Test
    public void dispatchSkipsReleasedEntries() {
        ListenerEntry live = new ListenerEntry("live");
        ListenerEntry released = new ListenerEntry("released");
        released.released = true;
        CopyOnWriteArraySet<ListenerEntry> entries = new CopyOnWriteArraySet<>(Arrays.asList(live, released));
        List<Object> heard = new ArrayList<>();
        ListenerEvent event = heard::add;
        // Runs with flag 7 and then -1: the live entry is called both times, the released one
        // never, and only 7 is kept in the live entry's flags.
        new ImageLoadTask(entries, 7, event, 1).run();
        new ImageLoadTask(entries, -1, event, 1).run();
        assertEquals(Arrays.asList("live", "live"), heard);
        assertEquals(Set.of(7), live.flags);
        assertTrue(live.notified);
        assertFalse(released.notified);
    }
}
