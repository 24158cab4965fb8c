/*
 * Prepares each test's world: before() copies the sample data tree into a fresh temporary
 * directory, creates a ChannelServer on that copy and marks the device as a touchscreen phone, and
 * after() stops the server. Tests edit the copy through data or write, then call launch, which
 * points the app's preferences at the server and builds MainActivity. Time is driven in two ways:
 * await keeps draining the main looper for results posted from background threads, and advance
 * moves the app's clock so delayed callbacks fire.
 */
package tv.ralvidor.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import channel.ChannelServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The channel server stand-in on a copy of its sample data, and MainActivity launched against it. */
public final class AppHarness extends ExternalResource {
    public Path data;
    public ChannelServer server;
    public ActivityController<MainActivity> controller;

    @Override
    protected void before() throws IOException {
        data = Files.createTempDirectory("channel");
        try (Stream<Path> files = Files.walk(Paths.get("stubs/server/data"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Each walked entry is mapped to the same relative place under the temporary copy;
                // the walk's root relativizes to an empty path, so its copy is the temporary
                // directory itself.
                Path copy = data.resolve(Paths.get("stubs/server/data").relativize(file).toString());
                if (Files.isDirectory(file)) {
                    // createDirectories accepts a directory that already exists, which is the case
                    // for the root entry; Files.walk lists a directory before its contents, so
                    // parents exist before files are copied.
                    Files.createDirectories(copy);
                } else {
                    // Files.copy without options fails on an existing target, which cannot happen
                    // here because the temporary directory is new for every test.
                    Files.copy(file, copy);
                }
            }
        }
        server = new ChannelServer(data);
        // A phone: touchscreen, not TV.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * The name is resolved against the data copy, and Files.write with default options creates the
     * file or truncates an existing one.
     */
    public void write(String name, String text) throws IOException {
        Files.write(data.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    public MainActivity launch() {
        // The server address is stored under "serveur" before the activity is built, so it is
        // already in place when setup runs onCreate; commit writes synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("ralvidor", 0).edit().putString("serveur", server.url()).commit();
        // Each call replaces controller with a new activity driven through create, start, resume
        // and visible, so a test can launch several times and later launches see earlier saved
        // preferences.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Runs the main looper, as the background threads post to it, until condition holds. */
    public static void await(BooleanSupplier condition) {
        // Ten-second deadline measured with the monotonic nanosecond clock.
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            // idle runs every task already queued on the main looper; work a background thread
            // posts later is picked up on the next pass, after the 10 ms sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than a silent early return.
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /** Runs ms of the app's clock. */
    public static void advance(long ms) {
        // idleFor moves the looper's clock forward and runs the delayed tasks due within that
        // span; real time does not pass, so background threads may not have finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
