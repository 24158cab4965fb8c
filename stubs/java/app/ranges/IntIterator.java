// Stand-in for the Kotlin runtime's int iterator: hasNext is kept in a field, read before each nextInt.
package app.ranges;

import java.util.Iterator;

public final class IntIterator implements Iterator<Integer> {
    public boolean hasNext;
    private final kotlin.collections.IntIterator iterator;

    public IntIterator(kotlin.collections.IntIterator iterator) {
        this.iterator = iterator;
        hasNext = iterator.hasNext();
    }

    public int nextInt() {
        int value = iterator.nextInt();
        hasNext = iterator.hasNext();
        return value;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public Integer next() {
        return nextInt();
    }
}
