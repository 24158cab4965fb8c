/*
 * Runs the app once to look at it rather than to assert anything: the app's clock advances in 100
 * ms steps with short real pauses, so results from background threads can post in between. A
 * recursive walk then prints the texts of visible views, and the decor view is drawn into a bitmap
 * saved as a PNG.
 */
package tv.ralvidor.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the channel server stand-in with the sample data, MainActivity launched against
 * it under Robolectric, some seconds of its clock run, then the visible texts printed and the
 * screen written to target/launch.png. Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class Launch {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void launch() throws Exception {
        MainActivity activity = app.launch();
        System.out.println("Channel server stand-in at " + app.server.url());
        // 30 steps of 100 ms give 3 s of app clock; the 50 ms sleeps add about 1.5 s of real time
        // for background threads.
        for (int i = 0; i < 30; i++) {
            AppHarness.advance(100);
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // At w400dp-h800dp and xhdpi the decor view is 800 by 1600 px.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode makes draw produce real pixels.
        root.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream("target/launch.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/launch.png");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
