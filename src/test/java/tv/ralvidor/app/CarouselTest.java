/*
 * Checks the announcement carousel: slides from the sample announcements are shown at a 1080 by
 * 1350 ratio, move on every 6 s and wrap, follow horizontal swipes, open their link on a tap, and
 * an image that fails to load removes only its own entry. Slides and images arrive from background
 * loads, so launchWithSlides waits until the slide list has the expected size and the carousel has
 * a drawable.
 */
package tv.ralvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static tv.ralvidor.app.AppHarness.advance;
import static tv.ralvidor.app.AppHarness.await;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.player.ActivityActionTask;
import app.player.LinkItem;

import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {
    @Rule
    public final AppHarness app = new AppHarness();

    private MainActivity launchWithSlides(int count) {
        MainActivity activity = app.launch();
        await(() -> ((List) activity.slides).size() == count && ((ImageView) activity.carouselView).getDrawable() != null);
        return activity;
    }

    /**
     * A down, a midway move and an up at y 100, 10 ms apart; a start x above the end x is a
     * leftward swipe, equal x values make a tap.
     */
    private static void touch(View view, float fromX, float toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void announcementsAreShownAndAdvance() {
        MainActivity activity = launchWithSlides(2);
        assertEquals(View.VISIBLE, activity.carouselView.getVisibility());
        assertEquals(0, activity.slideIndex);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Height keeps the 1080 by 1350 ratio with integer division, for example a 320 px wide
        // screen gives 320 * 1350 / 1080 = 400.
        assertEquals(width * 1350 / 1080, activity.carouselView.getLayoutParams().height);
        // Each slide stays 6000 ms; with two slides the second step wraps back to index 0.
        advance(6000);
        assertEquals(1, activity.slideIndex);
        advance(6000);
        assertEquals(0, activity.slideIndex);
    }

    @Test
    public void unchangedFingerprintFetchesNoImage() throws Exception {
        MainActivity activity = launchWithSlides(2);
        Object slides = activity.slides;
        // The image is removed before the refresh, so if the refresh rebuilt the slides the
        // missing file would change the list; assertSame shows the same list object was kept.
        Files.delete(app.data.resolve("images/annonce1.png"));
        new ActivityActionTask(activity, 0).run();
        advance(10);
        assertSame(slides, activity.slides);
    }

    @Test
    public void swipesMoveEitherWayAndTapsOpenTheLink() {
        MainActivity activity = launchWithSlides(2);
        // Swiping left from 300 to 100 moves forward, and the reverse swipe moves back.
        touch(activity.carouselView, 300, 100);
        assertEquals(1, activity.slideIndex);
        touch(activity.carouselView, 100, 300);
        assertEquals(0, activity.slideIndex);
        // Same start and end x counts as a tap and starts an ACTION_VIEW intent for the current
        // slide's link.
        touch(activity.carouselView, 100, 100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.live-channel.example/concert", intent.getDataString());
    }

    @Test
    public void failedImageDropsOnlyItsEntry() throws Exception {
        // Three entries: one with a plain http link and width 0, one whose image is missing, one
        // with an https link.
        app.write("annonces.json", "{\"annonces\":[{\"image\":\"/api/images/annonce1.png\",\"lien\":\"http://plain.example\",\"largeur\":0},"
                + "{\"image\":\"/api/images/missing.png\"},{\"image\":\"/api/images/annonce2.png\",\"lien\":\"https://www.live-channel.example/b\"}]}");
        MainActivity activity = launchWithSlides(2);
        List<LinkItem> slides = (List<LinkItem>) activity.slides;
        // The missing image leaves two slides; the plain http link is not kept, and a width of 0
        // is read as 1.
        assertNull(slides.get(0).url);
        assertEquals(1, slides.get(0).width);
        assertEquals("https://www.live-channel.example/b", slides.get(1).url);
        touch(activity.carouselView, 100, 100);
        // A slide with no link starts nothing on tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
