// Stand-in for the media engine's player (a renderer: not rebuilt here). It keeps what the app asks
// of it (media URL, play or pause, volume, position, track parameters) and tells its listeners
// through ImageLoadTask's listener branch. Preparing a URL reports state 3 (ready); the engine's
// other events (errors, sizes, buffering, dropped frames, bandwidth) come through dispatch.
package app.media;

import analytics.StatsListener;

import android.os.Looper;

import app.player.ImageLoadTask;

import base.BasePlaybackControl;

import engine.MediaEngine;

import events.ListenerEntry;
import events.ListenerEvent;

import java.util.concurrent.CopyOnWriteArraySet;

import media.PlayerListener;

import tracks.TrackParameters;
import tracks.TrackParametersBuilder;

public class Player extends BasePlaybackControl implements MediaEngine {
    public static final int COMMAND_SET_TRACK_PARAMETERS = 29;
    public static final int EVENT_PLAYBACK_STATE = 4;

    public final CopyOnWriteArraySet<ListenerEntry> listeners = new CopyOnWriteArraySet<>();
    public final CopyOnWriteArraySet<ListenerEntry> statsListeners = new CopyOnWriteArraySet<>();
    private final Looper looper = Looper.myLooper();
    private TrackParameters trackParameters = new TrackParameters(new TrackParametersBuilder(null));
    public float volume = 1f;
    public String mediaUrl;
    public boolean playWhenReady;
    public int state = 1;
    public int index;
    public long positionMs;
    public boolean released;

    public Player() {
        availableCommands.add(COMMAND_SET_TRACK_PARAMETERS);
    }

    public void addListener(PlayerListener listener) {
        listeners.add(new ListenerEntry(listener));
    }

    public void addStatsListener(StatsListener listener) {
        statsListeners.add(new ListenerEntry(listener));
    }

    /** Tells every entry of listeners of one event, flagged with flag. */
    public void dispatch(CopyOnWriteArraySet<ListenerEntry> listeners, int flag, ListenerEvent event) {
        new ImageLoadTask(listeners, flag, event, 1).run();
    }

    /** The player is used on the thread that made it only. */
    public void syncVolume() {
        if (Looper.myLooper() != looper) {
            throw new IllegalStateException("Player is accessed on the wrong thread");
        }
    }

    public void setVolume(float volume) {
        syncVolume();
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public void prepare(String url) {
        syncVolume();
        mediaUrl = url;
        index = 0;
        playWhenReady = true;
        state = 3;
        dispatch(listeners, EVENT_PLAYBACK_STATE, listener -> ((PlayerListener) listener).onPlaybackStateChanged(3));
    }

    public void play() {
        playWhenReady = true;
    }

    public void pause() {
        playWhenReady = false;
    }

    public void seekTo(int index, long positionMs, boolean flag) {
        this.index = index;
        this.positionMs = positionMs;
    }

    public int position() {
        return index;
    }

    public void release() {
        released = true;
        playWhenReady = false;
        state = 1;
        for (ListenerEntry entry : listeners) {
            entry.released = true;
        }
        for (ListenerEntry entry : statsListeners) {
            entry.released = true;
        }
    }

    @Override
    public TrackParameters getTrackParameters() {
        return trackParameters;
    }

    @Override
    public void setTrackParameters(TrackParameters parameters) {
        trackParameters = parameters;
    }
}
