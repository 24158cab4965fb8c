package app.player;

import kotlin.jvm.internal.Intrinsics;

import tv.ralvidor.app.MainActivity;

public final class CountUpdater implements Runnable {
    public final Long total;
    public final MainActivity activity;
    public final String videoId;
    public final int count;

    public CountUpdater(Long total, MainActivity activity, String videoId, int count) {
        this.total = total;
        this.activity = activity;
        this.videoId = videoId;
        this.count = count;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        Long total = this.total;
        String videoId = this.videoId;
        // On success for the current clip, the count goes to sentHearts and total to
        // heartsCount. On failure for the current clip, the count goes to pendingHearts. A result
        // for any other clip is dropped without updating the view.
        if (total == null || !Intrinsics.areEqual(mainActivity.currentClip, videoId)) {
            if (total != null) {
                return;
            } else if (!Intrinsics.areEqual(mainActivity.currentClip, videoId)) {
                return;
            } else {
                mainActivity.pendingHearts += this.count;
            }
        } else {
            mainActivity.sentHearts += this.count;
            mainActivity.heartsCount = total;
        }
        mainActivity.updateHeartsView();
    }
}
