/*
 * Sends a heart count for a video to baseUrl + "/api/direct/coeurs". Action 0 sends it and ignores
 * both the reply and any error. Any other action reads "total" from the reply and posts a
 * CountUpdater to the main handler. total is null on any failure, so the activity learns whether
 * the count was accepted.
 */
package app.player;

import kotlin.Result.Failure;

import org.json.JSONObject;

import tv.ralvidor.app.MainActivity;

public final class ViewCountTask implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final String videoId;
    public final int count;

    public ViewCountTask(MainActivity activity, String videoId, int count, int action) {
        this.action = action;
        this.activity = activity;
        this.videoId = videoId;
        this.count = count;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int count = this.count;
        String videoId = this.videoId;
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0: {
                try {
                    String url = mainActivity.baseUrl + "/api/direct/coeurs";
                    String body = new JSONObject().put("video", videoId).put("n", count).toString();
                    mainActivity.postJson(url, body);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            }
            default: {
                Object total;
                try {
                    // A throw from the request, from JSON parsing or from a missing "total" key
                    // becomes a Failure, which is turned into null below.
                    total = Long.valueOf(new JSONObject(mainActivity.postJson(mainActivity.baseUrl + "/api/direct/coeurs", new JSONObject().put("video", videoId).put("n", count).toString())).getLong("total"));
                } catch (Throwable error) {
                    total = new Failure(error);
                }
                if (total instanceof Failure) {
                    total = null;
                }
                // The count and videoId are passed along so that CountUpdater can credit them to
                // the matching clip.
                mainActivity.mainHandler.post(new CountUpdater((Long) total, mainActivity, videoId, count));
                return;
            }
        }
    }
}
