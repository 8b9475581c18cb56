/*
 * Iterator that reads the backing list by position on every call, instead of checking for
 * concurrent changes.
 */
package containers;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** Walks a list by index, so the list may grow while it is walked. */
public final class IndexIterator<T> implements Iterator<T> {
    private final List<T> list;
    private int index;

    public IndexIterator(List<T> list) {
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        // Size is read afresh on each call, so items appended during the walk are still visited.
        return index < list.size();
    }

    @Override
    public T next() {
        if (!hasNext()) throw new NoSuchElementException();
        return list.get(index++);
    }
}
