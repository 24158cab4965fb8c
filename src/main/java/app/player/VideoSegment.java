package app.player;

/**
 * A clip on air from start to end, in server time. Hearts are counted per id.
 */
public final class VideoSegment {
    public final long start;
    public final long end;
    public final String id;
    public final String kind;

    public VideoSegment(long start, long end, String id, String kind) {
        this.start = start;
        this.end = end;
        this.id = id;
        this.kind = kind;
    }
}
