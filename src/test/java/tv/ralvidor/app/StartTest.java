/*
 * Checks that the config served at launch reaches the app: once the player has a media URL, it
 * must be the video stream, the ticker must show the welcome text and channelName must hold the
 * channel.
 */
package tv.ralvidor.app;

import static org.junit.Assert.assertEquals;
import static tv.ralvidor.app.AppHarness.await;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void startAppliesTheChannelConfig() {
        MainActivity activity = app.launch();
        await(() -> activity.player.mediaUrl != null);
        assertEquals("https://www.live-channel.example/direct/video.m3u8", activity.player.mediaUrl);
        assertEquals("Bienvenue sur le direct de Canal Exemple", activity.ticker.getText().toString());
        assertEquals("Canal Exemple", activity.channelName);
    }
}
