/*
 * Applies a chosen QualityLevel to the activity. actionId 0 sets the mode directly. Every other
 * actionId first dismisses the popup if one exists, then sets the mode, except that picking AUDIO
 * while already on AUDIO sets AUTO instead.
 */
package app.player;

import android.view.View;
import android.widget.PopupWindow;

import tv.ralvidor.app.MainActivity;

public final class ModeClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final QualityLevel mode;
    /**
     * Selects the branch in onClick: only 0 sets the mode as given.
     */
    public final int actionId;

    public ModeClickListener(final MainActivity mainActivity, final QualityLevel mode, final int actionId) {
        this.actionId = actionId;
        this.activity = mainActivity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        final QualityLevel mode = this.mode;
        final MainActivity act = this.activity;
        switch (this.actionId) {
            default: {
                final PopupWindow popup = act.popup;
                if (popup != null) {
                    popup.dismiss();
                }
                // Choosing audio again while already on audio returns to auto
                final QualityLevel audio = QualityLevel.AUDIO;
                act.setQuality((mode == audio && act.quality == audio) ? QualityLevel.AUTO : mode);
                return;
            }
            case 0: {
                act.setQuality(mode);
                return;
            }
        }
    }
}
