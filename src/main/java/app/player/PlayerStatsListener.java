package app.player;

import analytics.EventStamp;
import analytics.StatsListener;

import engine.CounterSet;

import kotlin.Pair;

import loading.LoadInfo;

import media.PlaybackControl;
import media.PlaybackError;
import media.VideoDimensions;

import support.EventFlags;

import tv.ralvidor.app.MainActivity;

public final class PlayerStatsListener implements StatsListener {
    public final MainActivity activity;

    public PlayerStatsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // analytics.StatsListener
    public final void onVideoSizeReported(VideoDimensions videoSize) {
    }

    @Override // analytics.StatsListener
    public final void onErrorReported(PlaybackError error) {
    }

    // Limits the tracks once the recent count passes 150 while the last estimate is above 4000000.
    @Override // analytics.StatsListener
    public final void onCountReported(EventStamp stamp, int count) {
        MainActivity mainActivity = this.activity;
        // Every report is stored with its time before the check, so countRecentDroppedFrames
        // includes it.
        mainActivity.droppedFrameReports.add(new Pair<>(System.currentTimeMillis(), count));
        // This acts only in AUTO and only once, because forceSd is never cleared here.
        // bandwidthEstimate comes from onBandwidthReported. Both limits are strict: a count
        // of 150 or an estimate of exactly 4000000 does not trigger it.
        if (mainActivity.quality != QualityLevel.AUTO || mainActivity.forceSd || mainActivity.countRecentDroppedFrames() <= 150 || mainActivity.bandwidthEstimate <= 4000000L) {
            return;
        }
        mainActivity.forceSd = true;
        mainActivity.applyTrackLimits();
    }

    @Override // analytics.StatsListener
    public final void onStateReported(int state) {
    }

    @Override // analytics.StatsListener
    public final void onLoadReported(LoadInfo loadInfo) {
    }

    @Override // analytics.StatsListener
    public final void onCountersReported(CounterSet counters) {
    }

    @Override // analytics.StatsListener
    public final void onBandwidthReported(EventStamp stamp, int count, long total, long estimate) {
        // This is the estimate that onCountReported compares with 4000000.
        this.activity.bandwidthEstimate = estimate;
    }

    @Override // analytics.StatsListener
    public final void onLoadInfoReported(EventStamp stamp, LoadInfo loadInfo) {
    }

    @Override // analytics.StatsListener
    public final void onEventsReported(PlaybackControl player, EventFlags events) {
    }
}
