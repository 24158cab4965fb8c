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
        final int default_FLAG = MainActivity.DEFAULT_FLAG;
        activity.styleQualityButtons();
        activity.scheduleHide();
    }
}
