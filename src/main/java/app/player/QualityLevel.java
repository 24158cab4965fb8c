/*
 * Playback quality choices. AUTO is the fallback when AUDIO has no usable audio stream.
 */
package app.player;

public enum QualityLevel {
    AUTO,
    HD,
    ECO,
    AUDIO
}
