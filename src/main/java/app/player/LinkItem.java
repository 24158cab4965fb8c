package app.player;

/**
 * data holds encoded image bytes that ImageLoadTask decodes, and url is opened on tap.
 */
public final class LinkItem {

    public final String url;
    public final int startOffset;
    public final int endOffset;
    public final byte[] data;

    public LinkItem(int start, int end, String url, byte[] data) {
        this.data = data;
        this.startOffset = start;
        this.endOffset = end;
        this.url = url;
    }
}
