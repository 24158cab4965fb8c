// Stand-in for an argument type of the media engine's listeners; it carries nothing the app reads.
package analytics;

public final class EventStamp {
}
