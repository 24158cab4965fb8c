/*
 * Checks how each QualityLevel reaches the player: HD and ECO force the highest or lowest bitrate,
 * and AUTO forces neither and lifts the height cap. AUDIO swaps the media URL for the audio
 * stream, and choosing it again returns to AUTO and video. Tests start from launchPlaying, which
 * waits until the video stream is prepared, and feed engine statistics through report to drive the
 * switch to SD.
 */
package tv.ralvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.ralvidor.app.AppHarness.await;

import analytics.EventStamp;
import analytics.StatsListener;

import android.graphics.Typeface;

import app.player.QualityLevel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tracks.TrackParameters;

@RunWith(RobolectricTestRunner.class)
public class QualityTest {
    private static final String VIDEO = "https://www.live-channel.example/direct/video.m3u8";
    private static final String AUDIO = "https://www.live-channel.example/direct/audio.m3u8";

    @Rule
    public final AppHarness app = new AppHarness();

    private MainActivity launchPlaying() {
        MainActivity activity = app.launch();
        await(() -> VIDEO.equals(activity.player.mediaUrl));
        return activity;
    }

    /**
     * Sends one bandwidth report carrying estimate, then one dropped-frame report, through the
     * stats listeners the app registered on the player.
     */
    private static void report(MainActivity activity, long estimate, int dropped) {
        activity.player.dispatch(activity.player.statsListeners, 1, l -> ((StatsListener) l).onBandwidthReported(new EventStamp(), 1, 1000L, estimate));
        activity.player.dispatch(activity.player.statsListeners, 2, l -> ((StatsListener) l).onCountReported(new EventStamp(), dropped));
    }

    @Test
    public void eachLevelReachesThePlayer() {
        MainActivity activity = launchPlaying();
        // performClick goes through the button's click listener, whereas the next test calls
        // applyQuality directly.
        activity.qualityButtons.get(QualityLevel.HD).performClick();
        TrackParameters hd = activity.player.getTrackParameters();
        assertTrue(hd.forceHighestBitrate && !hd.forceLowestBitrate);
        assertEquals(Typeface.BOLD, activity.qualityButtons.get(QualityLevel.HD).getTypeface().getStyle());
        activity.qualityButtons.get(QualityLevel.ECO).performClick();
        assertTrue(activity.player.getTrackParameters().forceLowestBitrate);
        activity.qualityButtons.get(QualityLevel.AUTO).performClick();
        TrackParameters auto = activity.player.getTrackParameters();
        assertFalse(auto.forceHighestBitrate || auto.forceLowestBitrate);
        // Integer.MAX_VALUE is the builder's default, that is, no height cap.
        assertEquals(Integer.MAX_VALUE, auto.maxVideoHeight);
        activity.qualityButtons.get(QualityLevel.AUDIO).performClick();
        assertEquals(AUDIO, activity.player.mediaUrl);
    }

    @Test
    public void audioChosenTwiceFromTheMenuGivesAuto() {
        MainActivity activity = launchPlaying();
        activity.applyQuality(QualityLevel.AUDIO);
        assertEquals(AUDIO, activity.player.mediaUrl);
        activity.applyQuality(QualityLevel.AUDIO);
        assertEquals(QualityLevel.AUTO, activity.quality);
        assertEquals(VIDEO, activity.player.mediaUrl);
    }

    @Test
    public void slowDeviceSwitchesToSdOnlyPastBothLimits() {
        MainActivity activity = launchPlaying();
        // Traced: 150 dropped frames with a 5 000 000 estimate do not switch. The second report
        // brings the dropped total to 151, but its estimate is 4 000 000. The third adds no drops
        // yet switches at 5 000 000, so drops add up across reports while the estimate is taken
        // from each report.
        report(activity, 5_000_000L, 150);
        assertFalse(activity.forceSd);
        report(activity, 4_000_000L, 1);
        assertFalse(activity.forceSd);
        report(activity, 5_000_000L, 0);
        assertTrue(activity.forceSd);
        assertEquals(480, activity.player.getTrackParameters().maxVideoHeight);
    }
}
