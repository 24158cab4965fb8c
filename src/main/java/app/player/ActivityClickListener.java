/*
 * Handles clicks for several activity controls in one listener, with actionId choosing the action.
 * 0 toggles the player's volume, saves it and restarts the delayed relayoutTask; 1 calls
 * lockPortrait; 2 shows the control buttons on non-TV devices; 3 queues a heart. Every other
 * actionId falls out of the switch and opens baseUrl plus "/ecrire" through an ACTION_VIEW intent.
 * A null player or button field throws UninitializedPropertyAccessException.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import app.media.Player;

import kotlin.jvm.internal.Intrinsics;

import tv.ralvidor.app.MainActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Cases 0 to 3 each return or throw inside the switch, so only other values reach the intent
     * at the end of onClick.
     */
    public final int actionId;

    public ActivityClickListener(final MainActivity mainActivity, final int actionId) {
        this.actionId = actionId;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(final View view) {
        final MainActivity mainActivity = activity;
        switch (actionId) {
            case 0: {
                Player player;
                SharedPreferences.Editor edit;
                Handler handler;
                ActivityActionTask runnable;
                long delayMillis;
                player = mainActivity.player;

                if (player != null) {
                    // The volume is refreshed through syncVolume before it is read. With the 0.001
                    // threshold, a volume of 0.4 goes to 0.0, and 0.0 or 0.0005 goes to 1.0.
                    player.syncVolume();
                    // Toggles between muted and full volume
                    player.setVolume(player.volume > 0.001f ? 0.0f : 1.0f);
                    // The new volume is saved to the "ralvidor" preferences
                    // (MODE_PRIVATE). apply writes asynchronously.
                    edit = mainActivity.getSharedPreferences("ralvidor", Context.MODE_PRIVATE).edit();
                    // player is read again from the activity field. If it is null now, the new
                    // volume is already set but not saved, and the listener throws.
                    player = mainActivity.player;
                    if (player != null) {
                        player.syncVolume();
                        edit.putFloat("volume", player.volume).apply();
                        mainActivity.updateVolumeIcon();
                        handler = mainActivity.mainHandler;
                        runnable = mainActivity.relayoutTask;
                        // Removing the pending relayoutTask before reposting keeps a single copy
                        // queued and restarts its 4000 ms delay on every click.
                        handler.removeCallbacks(runnable);
                        delayMillis = 4000L;
                        handler.postDelayed(runnable, delayMillis);
                        return;
                    }
                }
                Intrinsics.throwUninitializedPropertyAccessException("player");
                throw null;
            }
            case 1: {
                activity.lockPortrait();
                return;
            }
            case 2: {
                // On TV this action does nothing.
                if (mainActivity.isTv()) {
                    return;
                }
                if (mainActivity.gearBtn == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gearBtn");
                    throw null;
                }
                // Visible controls run relayoutTask at once. Hidden ones are
                // shown and it is scheduled 4 s later.
                if (mainActivity.gearBtn.getVisibility() == View.VISIBLE) {
                    activity.relayoutTask.run();
                } else {
                    if (mainActivity.gearBtn == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("gearBtn");
                        throw null;
                    }
                    mainActivity.gearBtn.setVisibility(View.VISIBLE);
                    if (mainActivity.fullBtn == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fullBtn");
                        throw null;
                    }
                    mainActivity.fullBtn.setVisibility(View.VISIBLE);
                    if (!mainActivity.isTv()) {
                        if (mainActivity.volBtn != null) {
                            mainActivity.volBtn.setVisibility(View.VISIBLE);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("volBtn");
                            throw null;
                        }
                    }
                    final Handler mainHandler = activity.mainHandler;
                    final ActivityActionTask hideTask = activity.relayoutTask;
                    // Same remove-then-post pattern as case 0, so repeated clicks push the delay
                    // back instead of queuing several runs.
                    mainHandler.removeCallbacks(hideTask);
                    mainHandler.postDelayed(hideTask, 4000L);
                }
                return;
            }
            case 3: {
                activity.queueHeart();
                return;
            }
        }
        try {
            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(mainActivity.baseUrl + "/ecrire"));
            final MainActivity activity = this.activity;
            activity.startActivity(intent);
        } catch (final Throwable t) {
            // No app can open the link
        }
    }
}
