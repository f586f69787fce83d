/*
 * Transforms a source lazily: each next pulls one source item and returns the sequence function's
 * result for it, and hasNext defers to the source. remove always throws
 * UnsupportedOperationException.
 */
package app.sequence;

import app.markers.ReadOnlyMarker;

import java.util.Iterator;

/**
 * Iterator that applies the sequence's function to each element of its source.
 */
public final class MappingIterator implements Iterator, ReadOnlyMarker {
    public final MappedSequence sequence;
    public final Iterator iterator;

    public MappingIterator(MappedSequence sequence) {
        this.sequence = sequence;
        iterator = sequence.source.iterator();
    }

    @Override
    public final boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public final Object next() {
        return sequence.function.invoke(iterator.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
