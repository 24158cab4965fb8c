// Stand-in for the Kotlin runtime's range of ints; hands on to kotlin-stdlib's IntRange.
package app.ranges;

import java.util.Iterator;

public final class IntRange implements Iterable<Integer> {
    public final kotlin.ranges.IntRange range;

    public IntRange(int first, int last) {
        range = new kotlin.ranges.IntRange(first, last);
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntIterator(range.iterator());
    }
}
