/*
 * Performs one background request for a video id, chosen by mode. Modes 0 and 1 send videoId to
 * /api/direct/presence through postJson and discard any error, while every other mode reads the
 * heart total for that video. The heart path clears the activity's fetchingHearts flag and, on
 * success, posts the total to the main thread in a ResultTask with mode 2.
 */
package app.player;

import app.task.ResultTask;

import kotlin.Result.Failure;

import org.json.JSONObject;

import tv.ralvidor.app.MainActivity;

public final class PresenceTask implements Runnable {
    public final MainActivity activity;
    public final int mode;
    public final String videoId;

    /**
     * The PeriodicTask argument only selects this overload. mode is fixed at 2, so run takes the
     * heart-count path.
     */
    public PresenceTask(final PeriodicTask periodicTask, final MainActivity mainActivity, final String videoId) {
        this.mode = 2;
        this.activity = mainActivity;
        this.videoId = videoId;
    }

    public PresenceTask(final MainActivity mainActivity, final String videoId, final int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.videoId = videoId;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                final MainActivity act = this.activity;
                final String vid = videoId;
                try {
                    act.postJson(act.baseUrl + "/api/direct/presence", vid);
                } catch (Throwable t) {}
                return;
            }
            case 1: {
                final MainActivity act = this.activity;
                final String vid = videoId;
                try {
                    act.postJson(act.baseUrl + "/api/direct/presence", vid);
                } catch (Throwable t) {}
                return;
            }
            default: {
                final MainActivity act = this.activity;
                final String vid = videoId;
                Object result;
                try {
                    // This read fails, and yields null below, when the request fails, the body is
                    // not JSON, or "total" is missing or not a number. videoId is appended to the
                    // query as given.
                    result = new JSONObject(act.fetchText(act.baseUrl + "/api/direct/coeurs?video=" + vid)).getLong("total");
                }
                catch (final Throwable t) {
                    result = new Failure(t);
                }
                final Object total;
                if (result instanceof Failure) {
                    total = null;
                }
                else {
                    total = result;
                }
                // The long from getLong was boxed into result, so this cast gives either the Long
                // total or null.
                final Long heartCount = (Long)total;
                // fetchingHearts is cleared whether or not the fetch worked. A result is posted only
                // when a total was read.
                act.fetchingHearts = false;
                if (heartCount != null) {
                    act.mainHandler.post(new ResultTask(act, vid, heartCount, 2));
                }
                return;
            }
        }
    }
}
