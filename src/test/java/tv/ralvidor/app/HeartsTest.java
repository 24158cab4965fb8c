package tv.ralvidor.app;

import static org.junit.Assert.assertEquals;
import static tv.ralvidor.app.AppHarness.advance;
import static tv.ralvidor.app.AppHarness.await;

import android.view.ViewGroup;

import app.player.CountUpdater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartsTest {
    @Rule
    public final AppHarness app = new AppHarness();

    /**
     * The sample data makes clip-1 the current clip.
     */
    private MainActivity launchOnClip() {
        MainActivity activity = app.launch();
        await(() -> "clip-1".equals(activity.currentClip));
        return activity;
    }

    private long total() {
        return app.server.hearts.getOrDefault("clip-1", 0L);
    }

    @Test
    public void tappedHeartReachesTheServerAndTheBubble() {
        MainActivity activity = launchOnClip();
        // Seeded at 41 so one tap gives 42; the bubble first shows the local 1, then the server
        // total.
        app.server.hearts.put("clip-1", 41L);
        ((ViewGroup) activity.heartsView.getParent()).getChildAt(1).performClick();
        assertEquals("1", activity.heartsView.getText().toString());
        await(() -> total() == 42L);
        await(() -> "42".equals(activity.heartsView.getText().toString()));
    }

    @Test
    public void totalIsPolledEveryOneAndAHalfSeconds() {
        MainActivity activity = launchOnClip();
        // Lets the first poll run before the total changes, so 7 can only arrive through the poll
        // due 1.5 s later.
        advance(10);
        app.server.hearts.put("clip-1", 7L);
        advance(1500);
        await(() -> "7".equals(activity.heartsView.getText().toString()));
    }

    @Test
    public void heartsGoInBatchesOfThirty() {
        MainActivity activity = launchOnClip();
        // 75 queued hearts go out as 30, 30 and 15, one send per second, leaving none queued.
        activity.pendingHearts = 75;
        activity.flushTask.run();
        await(() -> total() == 30L);
        advance(1000);
        await(() -> total() == 60L);
        advance(1000);
        await(() -> total() == 75L);
        assertEquals(0, activity.pendingHearts);
    }

    @Test
    public void failedSendPutsTheHeartsBack() {
        MainActivity activity = launchOnClip();
        // With the server stopped the send fails and the one heart goes back in the queue with no
        // flush scheduled.
        app.server.stop();
        activity.queueHeart();
        await(() -> !activity.heartFlushScheduled && activity.pendingHearts == 1 && activity.lastHeartTime > 0);
        assertEquals("1", activity.heartsView.getText().toString());
    }

    @Test
    public void replyForAnotherClipIsDroppedAndNoClipDiscards() {
        MainActivity activity = launchOnClip();
        // Replies for clip-2, with a count or null, change neither the count nor the queue while
        // clip-1 is current.
        new CountUpdater(99L, activity, "clip-2", 5).run();
        new CountUpdater(null, activity, "clip-2", 5).run();
        assertEquals(0L, activity.heartsCount);
        assertEquals(0, activity.pendingHearts);
        // With no current clip, a flush discards the 3 queued hearts instead of sending them.
        activity.currentClip = null;
        activity.pendingHearts = 3;
        activity.flushTask.run();
        assertEquals(0, activity.pendingHearts);
    }
}
