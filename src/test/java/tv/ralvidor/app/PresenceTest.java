/*
 * Checks the app's beats to the test server. Each test launches MainActivity through the
 * AppHarness rule, moves time on with advance, and waits with await on the beats the server
 * recorded or on activity fields. Beats come every 30 s with one viewer id and the channel name;
 * the second beat reloads schedule and announcements, and the tenth reloads the ticker; a failed
 * beat stops none of the ones after it.
 */
package tv.ralvidor.app;

import static org.junit.Assert.assertEquals;
import static tv.ralvidor.app.AppHarness.advance;
import static tv.ralvidor.app.AppHarness.await;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresenceTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void beatsCarryTheViewerIdAndChannelEveryThirtySeconds() throws Exception {
        MainActivity activity = app.launch();
        // Waits for both the first beat and the loaded channel name, so the 30 s count starts from
        // a known beat.
        await(() -> app.server.beats.size() == 1 && "Canal Exemple".equals(activity.channelName));
        advance(29_000);
        // At 29 s no second beat has gone out, so the period is not shorter than 30 s.
        assertEquals(1, app.server.beats.size());
        advance(1_000);
        await(() -> app.server.beats.size() == 2);
        JSONObject first = app.server.beats.get(0);
        JSONObject second = app.server.beats.get(1);
        // Holds only while viewerIdSupplier returns the same id on every call.
        assertEquals(activity.viewerIdSupplier.get(), first.getString("id"));
        assertEquals(first.getString("id"), second.getString("id"));
        assertEquals("Canal Exemple", second.getString("chaine"));
    }

    @Test
    public void secondBeatRefreshesScheduleAndAnnouncementsAndTenthTheTicker() throws Exception {
        MainActivity activity = app.launch();
        await(() -> ((List) activity.slides).size() == 2 && "clip-1".equals(activity.currentClip) && activity.ticker.getText().length() > 0);
        app.write("annonces.json", "{\"annonces\":[{\"image\":\"/api/images/annonce2.png\"}]}");
        app.write("logos.json", "{\"videos\":[{\"debut\":0,\"fin\":600000,\"id\":\"clip-9\"}]}");
        app.write("config.json", "{\"type\":\"hls\",\"flux\":\"https://www.live-channel.example/v.m3u8\",\"bandeau\":\"Nouveau bandeau\"}");
        advance(30_000);
        await(() -> ((List) activity.slides).size() == 1 && "clip-9".equals(activity.currentClip));
        advance(7 * 30_000);
        // Gives work started by beat nine time to finish, and its posted result a tick to run,
        // before the unchanged ticker is checked.
        Thread.sleep(300);
        advance(10);
        assertEquals("Bienvenue sur le direct de Canal Exemple", activity.ticker.getText().toString());
        advance(30_000);
        await(() -> activity.ticker.getText().toString().equals("Nouveau bandeau"));
    }

    @Test
    public void failedBeatDoesNotStopTheBeats() throws Exception {
        MainActivity activity = app.launch();
        await(() -> app.server.beats.size() == 1);
        String server = activity.baseUrl;
        activity.baseUrl = server + "/absent";
        advance(30_000);
        Thread.sleep(300);
        assertEquals(1, app.server.beats.size());
        activity.baseUrl = server;
        advance(30_000);
        await(() -> app.server.beats.size() == 2);
    }
}
