// Stand-in for the media engine's player with track selection.
package engine;

import media.PlaybackControl;

import tracks.TrackParameters;

public interface MediaEngine extends PlaybackControl {
    TrackParameters getTrackParameters();

    void setTrackParameters(TrackParameters parameters);
}
