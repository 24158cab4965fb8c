/*
 * Copies a prepared snapshot into MainActivity when run: the cover flag, the cue and marker lists,
 * and the server offset. It then refreshes the clip and cover from that snapshot.
 */
package app.player;

import java.util.List;

import tv.ralvidor.app.MainActivity;

public final class StateApplier implements Runnable {
    public final MainActivity activity;
    public final boolean coverShown;
    public final Object cueList;
    public final Object markerList;
    public final long offset;

    public StateApplier(MainActivity activity, boolean coverShown, List cueList, List markerList, long offset) {
        this.activity = activity;
        this.coverShown = coverShown;
        this.cueList = cueList;
        this.markerList = markerList;
        this.offset = offset;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        mainActivity.showingCover = this.coverShown;
        mainActivity.cues = this.cueList;
        mainActivity.markers = this.markerList;
        mainActivity.serverOffset = this.offset;
        // All four fields are written before refreshClip and updateCurrentCover, so both calls see
        // the new snapshot rather than a mix of old and new values.
        mainActivity.refreshClip();
        mainActivity.updateCurrentCover();
    }
}
