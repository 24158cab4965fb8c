// Stand-in for the media engine's settings row holder of a control view.
package controls;

import androidx.recyclerview.widget.RecyclerView;

public class SettingsViewHolder extends RecyclerView.ViewHolder {
    public final ControlView controlView;

    public SettingsViewHolder(ControlView controlView) {
        this.controlView = controlView;
    }
}
