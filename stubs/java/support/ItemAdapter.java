// Stand-in for AndroidX's list adapter: rows of a settings list, each with a line beneath it.
package support;

public class ItemAdapter {
    public final String[] rows;
    public final String[] subTexts;

    public ItemAdapter(String... rows) {
        this.rows = rows;
        subTexts = new String[rows.length];
    }
}
