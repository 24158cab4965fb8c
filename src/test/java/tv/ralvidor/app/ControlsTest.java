/*
 * Checks the on-screen controls: they hide 4 s after showing, a second tap hides them at once,
 * mute is saved across launches, full screen locks landscape and back undoes it before leaving,
 * and a TV, found from the UI mode or from a missing touchscreen, hides the volume button,
 * outlines focused buttons and loads no slides. turn changes Robolectric's qualifiers and hands
 * the new configuration to the running activity, as a rotation would.
 */
package tv.ralvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.ralvidor.app.AppHarness.advance;

import android.app.UiModeManager;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;

import app.player.QualityLevel;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    @Rule
    public final AppHarness app = new AppHarness();

    private void turn(String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        app.controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        // Lets the layout work posted by the configuration change run.
        advance(10);
    }

    @Test
    public void tapShowsControlsThatHideFourSecondsLater() {
        MainActivity activity = app.launch();
        // Controls shown at launch are hidden after 4 s.
        advance(4000);
        assertEquals(View.GONE, activity.gearBtn.getVisibility());
        activity.videoArea.performClick();
        assertEquals(View.VISIBLE, activity.fullBtn.getVisibility());
        assertEquals(View.VISIBLE, activity.volBtn.getVisibility());
        // At 3990 ms after the tap the controls are still shown, and the 10 ms that reach 4000 ms
        // hide them.
        advance(3990);
        assertEquals(View.VISIBLE, activity.gearBtn.getVisibility());
        advance(10);
        assertEquals(View.GONE, activity.gearBtn.getVisibility());
        // A tap while the controls are shown hides them again.
        activity.videoArea.performClick();
        activity.videoArea.performClick();
        assertEquals(View.GONE, activity.volBtn.getVisibility());
    }

    @Test
    public void muteIsSavedAndAppliedAtTheNextLaunch() {
        MainActivity activity = app.launch();
        // Muting sets the player volume to 0 and switches the icon to the silent one.
        activity.volBtn.performClick();
        assertEquals(0f, activity.player.volume, 0f);
        assertEquals(android.R.drawable.ic_lock_silent_mode, shadowOf(activity.volBtn.getDrawable()).getCreatedFromResId());
        // The second launch in the same test reads the saved mute from the preferences.
        assertEquals(0f, app.launch().player.volume, 0f);
    }

    @Test
    public void fullScreenTurnsToLandscapeAndBackReturns() {
        MainActivity activity = app.launch();
        activity.fullBtn.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // In landscape the menu and carousel are hidden, and 3 s later the system bars go full
        // screen.
        turn("+land");
        assertEquals(View.GONE, activity.menuScroll.getVisibility());
        assertEquals(View.GONE, activity.carouselView.getVisibility());
        advance(3000);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // Back in full screen returns to portrait without finishing; 3 s later the orientation is
        // freed to the full sensor.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        advance(3000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
        turn("+port");
        assertEquals(View.VISIBLE, activity.menuScroll.getVisibility());
        // In portrait, out of full screen, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tvIsFoundFromUiModeOrMissingTouchscreenAndFocusRestyles() {
        MainActivity phone = app.launch();
        assertFalse(phone.isTv());
        // isTv reads the UI mode on each call, so changing it flips the answer on the running
        // activity.
        shadowOf(phone.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(phone.isTv());
        shadowOf(phone.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);
        // With the UI mode back to normal, removing the touchscreen feature is what makes the next
        // launch a TV.
        shadowOf(phone.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);

        MainActivity tv = app.launch();
        assertEquals(View.GONE, tv.volBtn.getVisibility());
        advance(3000);
        Button hd = tv.qualityButtons.get(QualityLevel.HD);
        assertTrue(hd.requestFocus());
        // A focused quality button gets a 2 dp outline.
        assertEquals(tv.dp(2), shadowOf((GradientDrawable) hd.getBackground()).getStrokeWidth());
        // On the TV the controls are still shown 6 s after launch and gone by 7 s.
        advance(3000);
        assertEquals(View.VISIBLE, tv.gearBtn.getVisibility());
        advance(1000);
        assertEquals(View.GONE, tv.gearBtn.getVisibility());
        // The TV launch has no carousel slides.
        assertTrue(((List) tv.slides).isEmpty());
    }
}
