// Stand-in for the media engine's control view (its UI, not rebuilt here): the player it drives,
// its expansion and its settings window with the settings, speed and track lists.
package controls;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import media.PlaybackControl;

import support.ItemAdapter;

public class ControlView extends FrameLayout {
    public boolean expanded;
    public PlaybackControl player;
    public final ItemAdapter settingsAdapter = new ItemAdapter("Vitesse", "Sous-titres");
    public final ItemAdapter speedAdapter = new ItemAdapter("0.5x", "1x", "1.5x", "2x");
    public final SubtitleAdapter trackAdapter = new SubtitleAdapter(this);
    public final View settingsButton;
    public final PopupWindow settingsWindow;
    public ItemAdapter shownAdapter;
    private final TextView settingsList;

    public ControlView(Context context) {
        super(context);
        settingsButton = new View(context);
        addView(settingsButton);
        settingsList = new TextView(context);
        settingsWindow = new PopupWindow(settingsList, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** Shows adapter's rows in the settings window, below anchor. */
    public void showSettings(ItemAdapter adapter, View anchor) {
        shownAdapter = adapter;
        settingsList.setText(String.join("\n", adapter.rows));
        settingsWindow.dismiss();
        settingsWindow.showAsDropDown(anchor);
    }
}
