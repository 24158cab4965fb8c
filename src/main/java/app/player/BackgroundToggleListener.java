/*
 * Toggles background playback when clicked. It closes the activity's popup and saves the flipped
 * setting under the "fond" preference. It then either stops PlaybackService or starts it as a
 * foreground service. The enabled flag is fixed at construction, so it describes the state before
 * the click.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import compat.ActionBuilder;

import services.ServiceLauncher;

import tv.ralvidor.app.MainActivity;
import tv.ralvidor.app.PlaybackService;

public final class BackgroundToggleListener implements View.OnClickListener {
    public final MainActivity activity;
    public final boolean enabled;

    public BackgroundToggleListener(MainActivity activity, boolean enabled, TextView textView) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        PopupWindow popupWindow = activity.popup;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        SharedPreferences.Editor edit = activity.getSharedPreferences("ralvidor", Context.MODE_PRIVATE).edit();
        boolean enabled = this.enabled;
        // The inverse of enabled is stored, so a listener built with true writes false and takes
        // the stop branch below.
        edit.putBoolean("fond", !enabled).apply();
        if (enabled) {
            try {
                activity.stopService(new Intent(activity, PlaybackService.class));
                return;
            } catch (Throwable ignored) {
                return;
            }
        }
        // Both static listeners are assigned before the service is started, so they are in place
        // when the start runs.
        PlaybackService.heartListener = new PlayerMenuAction(activity, 6);
        PlaybackService.stopListener = new PlayerMenuAction(activity, 7);
        // The start below does not wait for the result of this request, so the service is started
        // whatever the answer is.
        if (!activity.hasNotificationPermission()) {
            ActionBuilder.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"});
        }
        try {
            ServiceLauncher.startForeground(activity, new Intent(activity, PlaybackService.class));
        } catch (Throwable ignored) {
        }
    }
}
