// Stand-in for the media engine's event, handed to each listener in turn.
package events;

public interface ListenerEvent {
    void invoke(Object listener);
}
