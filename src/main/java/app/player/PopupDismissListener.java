/*
 * When the popup is dismissed, reschedules the activity's relayoutTask to run 4 s later. Earlier
 * posts are removed first, so repeated dismissals leave one pending run, timed from the last
 * dismissal.
 */
package app.player;

import android.os.Handler;
import android.widget.PopupWindow;

import tv.ralvidor.app.MainActivity;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final MainActivity activity;

    public PopupDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        Handler handler = this.activity.mainHandler;
        ActivityActionTask activityActionTask = this.activity.relayoutTask;
        handler.removeCallbacks(activityActionTask);
        handler.postDelayed(activityActionTask, 4000L);
    }
}
