/*
 * Checks how MainActivity reacts to the served config.json and to player events: an audio stream
 * that is not a playlist is dropped with the quality falling back to Auto, a missing config is
 * retried 10 s later, a config with no playable stream is checked again after a minute, and player
 * callbacks update the status line, retry delays, rebuffer log and quality label. Tests rewrite
 * config.json through the harness before launching and trigger player callbacks with dispatch.
 */
package tv.ralvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.ralvidor.app.AppHarness.advance;
import static tv.ralvidor.app.AppHarness.await;

import android.view.View;

import app.player.QualityLevel;

import java.nio.file.Files;

import media.PlaybackError;
import media.PlayerListener;
import media.VideoDimensions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * Stream URL of the sample config; waiting for mediaUrl to equal it means the normal config
     * was loaded.
     */
    private static final String VIDEO = "https://www.live-channel.example/direct/video.m3u8";

    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void audioWithoutPlaylistIsDroppedAndAudioFallsBackToAuto() throws Exception {
        // An .mp3 audio link and a ticker text made only of a space.
        app.write("config.json", "{\"chaine\":\"C\",\"type\":\"hls\",\"flux\":\"" + VIDEO + "\",\"audio\":\"https://a.example/audio.mp3\",\"bandeau\":\" \"}");
        MainActivity activity = app.launch();
        await(() -> VIDEO.equals(activity.player.mediaUrl));
        // Puts the activity in audio mode on the .mp3 as if the user had chosen it, then runs
        // action 9; afterwards playback is back on VIDEO with the audio link cleared.
        activity.quality = QualityLevel.AUDIO;
        activity.player.prepare("https://a.example/audio.mp3");
        new app.player.ActivityActionTask(activity, 9).run();
        await(() -> VIDEO.equals(activity.player.mediaUrl));
        assertEquals(null, activity.audioUrl);
        assertEquals(QualityLevel.AUTO, activity.quality);
        assertEquals(View.GONE, activity.qualityButtons.get(QualityLevel.AUDIO).getVisibility());
        // A ticker text that is only whitespace hides the ticker.
        assertEquals(View.GONE, activity.ticker.getVisibility());
    }

    @Test
    public void noAnswerIsRetriedTenSecondsLater() throws Exception {
        // Kept to put the config back once the failure message is shown.
        byte[] config = Files.readAllBytes(app.data.resolve("config.json"));
        Files.delete(app.data.resolve("config.json"));
        MainActivity activity = app.launch();
        await(() -> activity.status.getText().toString().startsWith("Pas de connexion pour l’instant. Nouvelle tentative…"));
        Files.write(app.data.resolve("config.json"), config);
        // Nothing is loaded at 9 s; the retry fires at 10 s and await then waits for its
        // background fetch.
        advance(9000);
        assertEquals(null, activity.player.mediaUrl);
        advance(1000);
        await(() -> VIDEO.equals(activity.player.mediaUrl));
    }

    @Test
    public void noPlayableVideoIsCheckedAgainAfterAMinute() throws Exception {
        byte[] config = Files.readAllBytes(app.data.resolve("config.json"));
        // A stream given as the text "null" counts as no playable video.
        app.write("config.json", "{\"type\":\"hls\",\"flux\":\"null\"}");
        MainActivity activity = app.launch();
        await(() -> activity.status.getText().toString().equals("Ce direct se regarde sur www.live-channel.example pour l’instant."));
        Files.write(app.data.resolve("config.json"), config);
        // The check runs again after 60 s and finds the restored config.
        advance(60000);
        await(() -> VIDEO.equals(activity.player.mediaUrl));
    }

    @Test
    public void playerEventsDriveStatusRetriesAndHeights() {
        MainActivity activity = app.launch();
        await(() -> activity.player.mediaUrl != null);
        // Consecutive errors double the retry delay: 3, 6, then 12 s.
        String[] texts = {"Le direct reprend… nouvelle tentative dans 3 s", "Le direct reprend… nouvelle tentative dans 6 s", "Le direct reprend… nouvelle tentative dans 12 s"};
        for (String text : texts) {
            activity.player.dispatch(activity.player.listeners, 10, l -> ((PlayerListener) l).onPlayerError(new PlaybackError("404")));
            assertEquals(text, activity.status.getText().toString());
        }
        // A fourth error switches to the message about retrying every 30 seconds.
        activity.player.dispatch(activity.player.listeners, 10, l -> ((PlayerListener) l).onPlayerError(new PlaybackError("404")));
        assertTrue(activity.status.getText().toString().contains("toutes les 30 secondes"));
        // Advancing 3 s lets the first scheduled retry run; the asserted position shows the 5000
        // ms seek did not survive it.
        activity.player.seekTo(0, 5000L, false);
        advance(3000);
        assertEquals(-9223372036854775807L, activity.player.positionMs);

        // State 3 hides the status line and clears the error count; state 2 afterwards adds one
        // rebuffer time.
        activity.player.dispatch(activity.player.listeners, 4, l -> ((PlayerListener) l).onPlaybackStateChanged(3));
        assertEquals(View.GONE, activity.status.getVisibility());
        assertEquals(0, activity.errorCount);
        activity.player.dispatch(activity.player.listeners, 4, l -> ((PlayerListener) l).onPlaybackStateChanged(2));
        assertEquals(1, activity.rebufferTimes.size());
        // The Auto label takes the video height, so 1280 by 720 reads "Auto (720p)".
        activity.player.dispatch(activity.player.listeners, 25, l -> ((PlayerListener) l).onVideoSizeChanged(new VideoDimensions(1280, 720)));
        assertEquals("Auto (720p)", activity.qualityButtons.get(QualityLevel.AUTO).getText().toString());
    }
}
