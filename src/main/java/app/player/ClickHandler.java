/*
 * Dispatches a click by the action code given at construction, and casts target to the type that
 * code expects: a PlayerMenuAction, a ControlView, a SubtitleAdapter, a SettingsViewHolder or an
 * AnimationHelper. A code paired with the wrong target throws ClassCastException only when the
 * click happens. Track changes go through the player's TrackParameters. A builder is made from the
 * current parameters, edited, and set back as a new TrackParameters, and then the settings window
 * is dismissed.
 */
package app.player;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import base.BasePlaybackControl;

import controls.AnimationHelper;
import controls.ControlView;
import controls.SettingsViewHolder;
import controls.SubtitleAdapter;

import engine.MediaEngine;

import media.PlaybackControl;

import support.ItemAdapter;

import tracks.TrackParameters;
import tracks.TrackParametersBuilder;

import tv.ralvidor.app.MainActivity;
import tv.ralvidor.app.R;

public final class ClickHandler implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ClickHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object target = this.target;
        switch (this.action) {
            case 0: {
                ((PlayerMenuAction) target).execute();
                return;
            }
            case 1: {
                ((PlayerMenuAction) target).execute();
                return;
            }
            case 2: {
                ControlView controlView = (ControlView) target;
                controlView.setExpanded(!controlView.expanded);
                return;
            }
            case 3: {
                ControlView controlView = ((SubtitleAdapter) target).controlView;
                PlaybackControl player = controlView.player;
                // Command 29 is checked before the cast to MediaEngine. With no player, or when
                // the player lacks that command, the click does nothing and the window stays open.
                if (player != null && ((BasePlaybackControl) player).hasCommand(29)) {
                    TrackParameters parameters = ((MediaEngine) controlView.player).getTrackParameters();
                    PlaybackControl currentPlayer = controlView.player;
                    TrackParametersBuilder builder = new TrackParametersBuilder(parameters);
                    // Clears the overrides for track type 1 and re-enables that type, then labels
                    // the settings entry at subTexts index 1 with the auto string.
                    builder.clearOverrides(1);
                    builder.setTypeDisabled(1, false);
                    ((MediaEngine) currentPlayer).setTrackParameters(new TrackParameters(builder));
                    String string = controlView.getResources().getString(R.string.player_sub_auto);
                    controlView.settingsAdapter.subTexts[1] = string;
                    controlView.settingsWindow.dismiss();
                    return;
                }
                return;
            }
            // The position is -1 when the holder has no owner or bound adapter, or when it is
            // bound to an adapter other than the RecyclerView's. Position 0 opens the speed list
            // and 1 opens the track list. Any other value, -1 included, closes the settings
            // window.
            case 4: {
                SettingsViewHolder holder = (SettingsViewHolder) target;
                RecyclerView recyclerView = holder.ownerRecyclerView;
                ItemAdapter boundAdapter = holder.boundAdapter;
                int position = -1;
                if (boundAdapter != null && recyclerView != null) {
                    ItemAdapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        int adapterPosition = holder.ownerRecyclerView.getAdapterPositionInRecyclerView(holder);
                        if (adapterPosition == -1 || holder.boundAdapter != adapter) {
                            adapterPosition = -1;
                        }
                        position = adapterPosition;
                    }
                }
                ControlView controlView = holder.controlView;
                View settingsButton = controlView.settingsButton;
                if (position == 0) {
                    controlView.showSettings(controlView.speedAdapter, settingsButton);
                    return;
                } else if (position == 1) {
                    controlView.showSettings(controlView.trackAdapter, settingsButton);
                    return;
                } else {
                    controlView.settingsWindow.dismiss();
                    return;
                }
            }
            case 5: {
                ControlView controlView = ((SubtitleAdapter) target).controlView;
                PlaybackControl player = controlView.player;
                if (player != null && ((BasePlaybackControl) player).hasCommand(29)) {
                    TrackParameters parameters = ((MediaEngine) controlView.player).getTrackParameters();
                    PlaybackControl currentPlayer = controlView.player;
                    TrackParametersBuilder builder = new TrackParametersBuilder(parameters);
                    // Unlike case 3, this clears overrides for type 3, sets ignoredFlags to -3,
                    // empties the language list and zeroes preferredFlags. The window is
                    // dismissed, but no subTexts label is changed.
                    builder.clearOverrides(3);
                    builder.ignoredFlags = -3;
                    builder.setLanguages(new String[0]);
                    builder.preferredFlags = 0;
                    TrackParameters updated = new TrackParameters(builder);
                    ((MediaEngine) currentPlayer).setTrackParameters(updated);
                    controlView.settingsWindow.dismiss();
                    return;
                }
                return;
            }
            // Every other action code lands here. The timeout is reset on each click, but an
            // animator starts only for the play or pause button ids.
            default: {
                AnimationHelper helper = (AnimationHelper) target;
                helper.resetTimeout();
                if (view.getId() == R.id.button_play) {
                    helper.playAnimator.start();
                    return;
                } else if (view.getId() == R.id.button_pause) {
                    helper.pauseAnimator.start();
                    return;
                } else {
                    return;
                }
            }
        }
    }
}
