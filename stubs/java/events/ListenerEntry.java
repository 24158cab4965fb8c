// Stand-in for the media engine's listener holder: the flags of the events it was told of.
package events;

import java.util.HashSet;
import java.util.Set;

public final class ListenerEntry {
    public final Object listener;
    public final Set<Integer> flags = new HashSet<>();
    public boolean notified;
    public boolean released;

    public ListenerEntry(Object listener) {
        this.listener = listener;
    }
}
