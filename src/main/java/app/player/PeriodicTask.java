/*
 * A main-handler loop that reschedules itself. Action 0 submits a PresenceTask for the current
 * clip every 1.5 s. Any other action refreshes the clip and the cover every second.
 */
package app.player;

import tv.ralvidor.app.MainActivity;

public final class PeriodicTask implements Runnable {
    public final int action;
    public final MainActivity activity;

    public PeriodicTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                String clip = this.activity.currentClip;
                if (clip != null && !this.activity.fetchingHearts) {
                    // fetchingHearts is set before submitting, so later ticks submit no second
                    // PresenceTask while it stays true.
                    this.activity.fetchingHearts = true;
                    MainActivity mainActivity = this.activity;
                    mainActivity.statsExecutor.execute(new PresenceTask(this, mainActivity, clip));
                }
                // Removing pending callbacks first leaves only one queued copy of this task, even
                // when run is called while a post is already waiting.
                this.activity.mainHandler.removeCallbacks(this);
                this.activity.mainHandler.postDelayed(this, 1500L);
                return;
            // Unlike action 0, this branch does not call removeCallbacks, so each extra call of
            // run adds one more pending post.
            default:
                MainActivity current = this.activity;
                current.refreshClip();
                current.updateCurrentCover();
                current.mainHandler.postDelayed(this, 1000L);
                return;
        }
    }
}
