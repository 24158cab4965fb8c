// Stand-in for the media engine's analytics listener: every report the app's listener hears.
package analytics;

import engine.CounterSet;

import loading.LoadInfo;

import media.PlaybackControl;
import media.PlaybackError;
import media.VideoDimensions;

import support.EventFlags;

public interface StatsListener {
    void onVideoSizeReported(VideoDimensions videoSize);

    void onErrorReported(PlaybackError error);

    /** Dropped video frames since the last report. */
    void onCountReported(EventStamp stamp, int count);

    void onStateReported(int state);

    void onLoadReported(LoadInfo loadInfo);

    void onCountersReported(CounterSet counters);

    void onBandwidthReported(EventStamp stamp, int count, long total, long estimate);

    void onLoadInfoReported(EventStamp stamp, LoadInfo loadInfo);

    void onEventsReported(PlaybackControl player, EventFlags events);
}
