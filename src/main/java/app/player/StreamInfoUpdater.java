/*
 * Applies a stream-info JSON payload to MainActivity. The first constructor (action 0) handles a
 * full response. A null payload means no connection and a retry in 10 s. Otherwise it stores the
 * channel, video and audio URLs, updates the ticker and the AUDIO button, and then either starts
 * playback or schedules a recheck in 60 s. The second constructor (action 1) only updates the
 * ticker.
 */
package app.player;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

import tv.ralvidor.app.MainActivity;

public final class StreamInfoUpdater implements Runnable {
    public final int action;
    public final JSONObject payload;
    public final MainActivity activity;

    public StreamInfoUpdater(JSONObject payload, MainActivity activity) {
        this.action = 0;
        this.payload = payload;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        JSONObject payload = this.payload;
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                if (payload == null) {
                    TextView status = activity.status;
                    status.setText("Pas de connexion pour l\u2019instant. Nouvelle tentative\u2026");
                    activity.mainHandler.postDelayed(new ActivityActionTask(activity, 9), 10000L);
                } else {
                    activity.channelName = payload.optString("chaine", activity.channelName);
                    String type = payload.optString("type");
                    String stream = payload.optString("flux");
                    // The video URL is kept only when type is "hls" and flux is neither blank nor
                    // the text "null". optString returns "" for a missing key, so a missing flux
                    // also yields null.
                    activity.videoUrl = StringsKt.isBlank(stream) || stream.equals("null") || !Intrinsics.areEqual(type, "hls") ? null : stream;
                    String audio = payload.optString("audio");
                    // The audio URL must contain ".m3u8". Otherwise audioUrl is null and the AUDIO
                    // button is hidden below.
                    activity.audioUrl = StringsKt.isBlank(audio) || audio.equals("null") || audio.indexOf(".m3u8", 0) < 0 ? null : audio;
                    activity.updateTicker(payload);
                    LinkedHashMap buttons = activity.qualityButtons;
                    View audioButton = (Button) buttons.get(QualityLevel.AUDIO);
                    if (audioButton != null) {
                        audioButton.setVisibility(activity.audioUrl == null || !activity.audioAllowed() ? View.GONE : View.VISIBLE);
                    }
                    // Runs before startPlayback, so playback never begins with AUDIO selected when
                    // this payload has no usable audio stream.
                    if (activity.quality == QualityLevel.AUDIO && activity.audioUrl == null) {
                        activity.quality = QualityLevel.AUTO;
                    }
                    if (activity.videoUrl == null) {
                        TextView status = activity.status;
                        status.setText("Ce direct se regarde sur www.live-channel.example pour l\u2019instant.");
                        // There is no playable video, so playback is not started and
                        // ActivityActionTask kind 10 runs the recheck in 60 s.
                        activity.mainHandler.postDelayed(new ActivityActionTask(activity, 10), 60000L);
                    } else {
                        activity.startPlayback();
                    }
                }
                return;
            default:
                activity.updateTicker(payload);
                return;
        }
    }

    public StreamInfoUpdater(MainActivity activity, JSONObject payload) {
        this.action = 1;
        this.activity = activity;
        this.payload = payload;
    }
}
