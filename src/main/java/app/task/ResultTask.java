package app.task;

import android.view.View;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import tv.ralvidor.app.MainActivity;

/**
 * Hands a background result to the activity on the main thread. Action 1 takes the announcements
 * (key is their fingerprint, value the LinkItem list); action 2 takes a clip's heart total (key is
 * the clip id, value the total).
 */
public final class ResultTask implements Runnable {
    public final MainActivity activity;
    public final String key;
    public final Object value;
    public final int action;

    public ResultTask(MainActivity activity, String key, Object value, int action) {
        this.activity = activity;
        this.key = key;
        this.value = value;
        this.action = action;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 1: {
                mainActivity.announcementsFingerprint = key;
                mainActivity.slides = value;
                // The carousel takes no room without slides, nor in landscape.
                boolean empty = ((List) value).isEmpty();
                mainActivity.carouselView.setVisibility(empty || mainActivity.isLandscape() ? View.GONE : View.VISIBLE);
                mainActivity.showSlide(0);
                return;
            }
            default: {
                // A total for a clip that is no longer on air is dropped.
                if (Intrinsics.areEqual(mainActivity.currentClip, key)) {
                    mainActivity.heartsCount = (Long) value;
                    mainActivity.updateHeartsView();
                }
                return;
            }
        }
    }
}
