// Stand-in for the media engine's playback error.
package media;

public final class PlaybackError extends Exception {
    public PlaybackError(String message) {
        super(message);
    }
}
