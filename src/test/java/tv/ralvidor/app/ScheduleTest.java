/*
 * Checks how logos.json from the test server sets the current clip and the cover logo. Segments
 * pick the logo and videos pick the clip id by their debut and fin bounds in ms, and a direct
 * answer clears both. A segment lacking fin makes the poll task throw before it posts any state.
 * showsLogo requires the visible cover to hold the very bitmap cached for the path.
 */
package tv.ralvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static tv.ralvidor.app.AppHarness.advance;
import static tv.ralvidor.app.AppHarness.await;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import app.player.ActivityActionTask;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    @Rule
    public final AppHarness app = new AppHarness();

    private boolean showsLogo(MainActivity activity, String path) {
        return activity.cover.getVisibility() == View.VISIBLE && activity.bitmapCache.get(path) != null
                && ((BitmapDrawable) activity.cover.getDrawable()).getBitmap() == activity.bitmapCache.get(path);
    }

    @Test
    public void clipAndLogoFollowTheServersScheduleAndClock() throws Exception {
        // The server's clock is an hour ahead: only the clock offset finds the segments.
        long begin = System.currentTimeMillis();
        app.server.clockLead = 3_600_000L;
        app.write("logos.json", "{\"segments\":[{\"debut\":0,\"fin\":5000,\"logo\":\"/api/images/logo1.png\"},"
                + "{\"debut\":5000,\"fin\":600000,\"logo\":\"/api/images/logo2.png\"}],"
                + "\"videos\":[{\"debut\":0,\"fin\":5000,\"id\":\"a\"},{\"debut\":5000,\"fin\":600000,\"id\":\"b\"}]}");
        MainActivity activity = app.launch();
        await(() -> "a".equals(activity.currentClip) && showsLogo(activity, "/api/images/logo1.png"));
        // Sleeps until 5100 ms after the test began, 100 ms past the 5000 ms boundary, so the tick
        // that advance runs sees clip b.
        Thread.sleep(Math.max(0, begin + 5100 - System.currentTimeMillis()));
        advance(1000);
        assertEquals("b", activity.currentClip);
        assertEquals(0L, activity.heartsCount);
        await(() -> showsLogo(activity, "/api/images/logo2.png"));
    }

    @Test
    public void liveAnswerClearsClipAndLogo() throws Exception {
        MainActivity activity = app.launch();
        await(() -> "clip-1".equals(activity.currentClip) && showsLogo(activity, "/api/images/logo1.png"));
        app.write("logos.json", "{\"direct\":true,\"segments\":[{\"debut\":0,\"fin\":600000,\"logo\":\"/api/images/logo1.png\"}]}");
        // Runs the task on pollExecutor rather than the test thread, so the await below sees its
        // result once applied.
        activity.pollExecutor.execute(new ActivityActionTask(activity, 1));
        await(() -> activity.currentClip == null && activity.cover.getVisibility() == View.GONE);
    }

    @Test
    public void malformedSegmentPostsNoState() throws Exception {
        MainActivity activity = app.launch();
        await(() -> "clip-1".equals(activity.currentClip));
        Object markers = activity.markers;
        app.write("logos.json", "{\"segments\":[{\"debut\":0,\"logo\":\"/api/images/logo1.png\"}],\"videos\":[]}");
        // Run directly on the test thread so assertThrows can catch the parse failure.
        assertThrows(JSONException.class, () -> new ActivityActionTask(activity, 1).run());
        advance(1000);
        // The same markers object and clip after a tick show that nothing was posted.
        assertSame(markers, activity.markers);
        assertEquals("clip-1", activity.currentClip);
    }
}
