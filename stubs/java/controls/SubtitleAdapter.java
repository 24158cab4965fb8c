// Stand-in for the media engine's track list of a control view.
package controls;

import support.ItemAdapter;

public class SubtitleAdapter extends ItemAdapter {
    public final ControlView controlView;

    public SubtitleAdapter(ControlView controlView) {
        super("Auto");
        this.controlView = controlView;
    }
}
