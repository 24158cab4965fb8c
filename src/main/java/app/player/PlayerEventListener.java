/*
 * Reacts to player callbacks by updating MainActivity's state and views. It shows the current
 * video height on the AUTO quality button, schedules a retry with a growing delay after each
 * playback error, and records rebuffer times once playback has been ready. errorCount,
 * hasBeenReady and rebufferTimes live on the activity. onPlayerError raises errorCount and
 * onPlaybackStateChanged resets it. Every other callback is empty.
 */
package app.player;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import captions.CueList;

import java.util.List;

import media.CommandSet;
import media.MediaDescription;
import media.MediaEntry;
import media.PlaybackError;
import media.PlaybackSettings;
import media.PlayerEventSet;
import media.PlayerListener;
import media.PositionSnapshot;
import media.TimelineData;
import media.TrackGroups;
import media.TrackInfo;
import media.VideoDimensions;

import tv.ralvidor.app.MainActivity;

public final class PlayerEventListener implements PlayerListener {
    public final MainActivity activity;

    public PlayerEventListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // media.PlayerListener
    public final void onVideoSizeChanged(VideoDimensions videoSize) {
        MainActivity mainActivity = this.activity;
        // The height is stored even when it is 0 or below; in that case only the label falls back
        // to plain "Auto". For example, 720 gives "Auto (720p)".
        int height = videoSize.height;
        mainActivity.videoHeight = height;
        // The AUTO entry may be missing from qualityButtons, and a null lookup skips the label.
        Button button = mainActivity.qualityButtons.get(QualityLevel.AUTO);
        if (button != null) {
            button.setText(height > 0 ? "Auto (" + height + "p)" : "Auto");
        }
    }

    // Retries after 3, 6, 12 and then 30 seconds.
    @Override // media.PlayerListener
    public final void onPlayerError(PlaybackError error) {
        // Each call counts as a new consecutive error. Errors that arrive before the scheduled
        // retry also raise the count and lengthen the next wait.
        MainActivity mainActivity = this.activity;
        // errorCount counts consecutive errors and is reset to 0 on state 3. Without that reset,
        // every later error would wait 30 s.
        int attempt = mainActivity.errorCount + 1;
        mainActivity.errorCount = attempt;
        // A fifth consecutive error sets errorCount to 5, skips the 3, 6 and 12 cases, and
        // schedules the retry after 30 * 1000 = 30000 ms.
        int delaySeconds = 3;
        if (attempt != 1) {
            if (attempt != 2) {
                delaySeconds = attempt != 3 ? 30 : 12;
            } else {
                delaySeconds = 6;
            }
        }
        TextView textView = this.activity.status;
        // Up to the third attempt the text names the delay. From the fourth attempt on, a fixed
        // message says retries happen every 30 seconds, which matches the delay chosen above.
        textView.setText(attempt <= 3 ? "Le direct reprend\u2026 nouvelle tentative dans " + delaySeconds + " s" : "Le direct est momentan\u00e9ment indisponible.\nCe n\u2019est pas votre appareil : nous r\u00e9essayons toutes les 30 secondes.");
        View statusView = this.activity.status;
        statusView.setVisibility(View.VISIBLE);
        // The retry runs as ActivityActionTask kind 11 after the chosen delay. This class hides
        // the status again only when state 3 is reported.
        this.activity.mainHandler.postDelayed(new ActivityActionTask(this.activity, 11), delaySeconds * 1000L);
    }

    @Override // media.PlayerListener
    public final void onPlaybackStateChanged(int state) {
        // State 3 resets the error counter and hides the status.
        if (state == 3) {
            // The count is reset only here, so any state other than 3 leaves both the count and
            // the status message as they are.
            this.activity.errorCount = 0;
            View statusView = this.activity.status;
            statusView.setVisibility(View.GONE);
        }
        // hasBeenReady stays true once the first state 3 sets it, so state-2 timestamps are recorded
        // only after that.
        if (state == 2 && this.activity.hasBeenReady) {
            this.activity.rebufferTimes.add(System.currentTimeMillis());
        }
        if (state == 3) {
            this.activity.hasBeenReady = true;
        }
    }

    @Override // media.PlayerListener
    public final void onEvents(PlayerEventSet events) {
    }

    @Override // media.PlayerListener
    public final void onSizeChanged(int width, int height) {
    }

    @Override // media.PlayerListener
    public final void onModeChanged(int mode) {
    }

    @Override // media.PlayerListener
    public final void onCommandsChanged(CommandSet commands) {
    }

    @Override // media.PlayerListener
    public final void onFlagChanged(boolean enabled) {
    }

    @Override // media.PlayerListener
    public final void onSettingsChanged(PlaybackSettings settings) {
    }

    @Override // media.PlayerListener
    public final void onReasonChanged(int reason) {
    }

    @Override // media.PlayerListener
    public final void onErrorChanged(PlaybackError error) {
    }

    @Override // media.PlayerListener
    public final void onTracksChanged(TrackGroups tracks) {
    }

    @Override // media.PlayerListener
    public final void onPlayingChanged(boolean playing) {
    }

    @Override // media.PlayerListener
    public final void onSessionChanged(int sessionId) {
    }

    @Override // media.PlayerListener
    public final void onFirstFrame() {
    }

    @Override // media.PlayerListener
    public final void onPositionJump(int reason, PositionSnapshot oldPosition, PositionSnapshot newPosition) {
    }

    @Override // media.PlayerListener
    public final void onTimelineChanged(TimelineData timeline) {
    }

    @Override // media.PlayerListener
    public final void onDescriptionChanged(MediaDescription description) {
    }

    @Override // media.PlayerListener
    public final void onLoadingChanged(boolean loading) {
    }

    @Override // media.PlayerListener
    public final void onCueListChanged(List cues) {
    }

    @Override // media.PlayerListener
    public final void onCues(CueList cues) {
    }

    @Override // media.PlayerListener
    public final void onTrackInfoChanged(TrackInfo trackInfo) {
    }

    @Override // media.PlayerListener
    public final void onVolumeChanged(int volume, boolean muted) {
    }

    @Override // media.PlayerListener
    public final void onPlayWhenReadyChanged(int reason, boolean playWhenReady) {
    }

    @Override // media.PlayerListener
    public final void onGainChanged(float gain) {
    }

    @Override // media.PlayerListener
    public final void onShuffleChanged(boolean enabled) {
    }

    @Override // media.PlayerListener
    public final void onMediaEntryChanged(MediaEntry entry, int reason) {
    }
}
