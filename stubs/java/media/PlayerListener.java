// Stand-in for the media engine's player listener: every event the app's listener hears.
package media;

import captions.CueList;

import java.util.List;

public interface PlayerListener {
    void onVideoSizeChanged(VideoDimensions videoSize);

    void onPlayerError(PlaybackError error);

    void onPlaybackStateChanged(int state);

    void onEvents(PlayerEventSet events);

    void onSizeChanged(int width, int height);

    void onModeChanged(int mode);

    void onCommandsChanged(CommandSet commands);

    void onFlagChanged(boolean enabled);

    void onSettingsChanged(PlaybackSettings settings);

    void onReasonChanged(int reason);

    void onErrorChanged(PlaybackError error);

    void onTracksChanged(TrackGroups tracks);

    void onPlayingChanged(boolean playing);

    void onSessionChanged(int sessionId);

    void onFirstFrame();

    void onPositionJump(int reason, PositionSnapshot oldPosition, PositionSnapshot newPosition);

    void onTimelineChanged(TimelineData timeline);

    void onDescriptionChanged(MediaDescription description);

    void onLoadingChanged(boolean loading);

    void onCueListChanged(List cues);

    void onCues(CueList cues);

    void onTrackInfoChanged(TrackInfo trackInfo);

    void onVolumeChanged(int volume, boolean muted);

    void onPlayWhenReadyChanged(int reason, boolean playWhenReady);

    void onGainChanged(float gain);

    void onShuffleChanged(boolean enabled);

    void onMediaEntryChanged(MediaEntry entry, int reason);
}
