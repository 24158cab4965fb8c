// Stand-in for the Kotlin runtime's collection helpers.
package app.collections;

import java.util.Collection;

public final class Lists {
    private Lists() {
    }

    /** The size of a collection, or 10 for any other iterable, as a capacity guess. */
    public static int sizeOrDefault(Iterable<?> iterable) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
    }
}
