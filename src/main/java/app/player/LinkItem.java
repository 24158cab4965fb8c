/*
 * Holds one link entry: an image's encoded bytes with its width and height, and the url that is
 * opened when the entry is tapped.
 */
package app.player;

public final class LinkItem {

    public final String url;
    public final int width;
    public final int height;
    public final byte[] data;

    public LinkItem(int width, int height, String url, byte[] data) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.url = url;
    }
}
