package app.player;

/**
 * A stretch of the programme, in server time, with the logo shown over the picture meanwhile.
 * logoPath is null when the schedule gave none under /api/.
 */
public final class LogoSegment {
    public final long start;
    public final long end;
    public final String logoPath;
    public final String playlist;

    public LogoSegment(long start, long end, String logoPath, String playlist) {
        this.start = start;
        this.end = end;
        this.logoPath = logoPath;
        this.playlist = playlist;
    }
}
