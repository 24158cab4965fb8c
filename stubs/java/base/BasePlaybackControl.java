// Stand-in for the media engine's base player: the commands it can take now.
package base;

import java.util.HashSet;
import java.util.Set;

import media.PlaybackControl;

public abstract class BasePlaybackControl implements PlaybackControl {
    public final Set<Integer> availableCommands = new HashSet<>();

    public boolean hasCommand(int command) {
        return availableCommands.contains(command);
    }
}
