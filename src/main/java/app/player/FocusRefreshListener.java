/*
 * On any focus change, gained or lost, restyles the activity's quality buttons and then calls
 * scheduleHide.
 */
package app.player;

import android.view.View;

import tv.ralvidor.app.MainActivity;

public final class FocusRefreshListener implements View.OnFocusChangeListener {
    public final MainActivity activity;

    public FocusRefreshListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(final View view, final boolean b) {
        activity.styleQualityButtons();
        activity.scheduleHide();
    }
}
