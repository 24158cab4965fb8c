/*
 * Sends a presence report on each tick and hands periodic ActivityActionTask jobs to the
 * activity's executors. It does this by reposting itself on the main handler. Because ticks is
 * kept across runs, the modulo checks only count correctly when this same instance keeps reposting
 * itself.
 */
package app.player;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import tv.ralvidor.app.MainActivity;

public final class HeartbeatTask implements Runnable {
    public final MainActivity activity;
    /**
     * Incremented once per run before the modulo tests. The first run sets it to 1, so the
     * every-2nd work first runs on the second tick and the every-10th work on the tenth.
     */
    public int ticks;

    public HeartbeatTask(MainActivity activity) {
        this.activity = activity;
    }

    // Runs every 30 seconds; some work only runs on every 2nd or 10th tick.
    @Override // java.lang.Runnable
    public final void run() {
        try {
            MainActivity mainActivity = this.activity;
            String body = new JSONObject().put("id", (String) mainActivity.viewerIdSupplier.get()).put("chaine", mainActivity.channelName).toString();
            PresenceTask presenceTask = new PresenceTask(mainActivity, body, 1);
            Executor executor = mainActivity.loadExecutor;
            executor.execute(presenceTask);
            if (++this.ticks % 2 == 0) {
                if (!mainActivity.isTv()) {
                    ActivityActionTask activityActionTask = new ActivityActionTask(mainActivity, 0);
                    mainActivity.slideExecutor.execute(activityActionTask);
                }
                ActivityActionTask pollTask = new ActivityActionTask(mainActivity, 1);
                mainActivity.pollExecutor.execute(pollTask);
            }
            if (this.ticks % 10 == 0) {
                executor.execute(new ActivityActionTask(mainActivity, 4));
            }
            // Reached only when nothing above threw. A throw skips this repost, and the cycle
            // stops.
            mainActivity.mainHandler.postDelayed(this, 30000L);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows the throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
