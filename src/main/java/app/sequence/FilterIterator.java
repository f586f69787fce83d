/*
 * Filters a sequence lazily with one element of lookahead, in one of two modes fixed by the
 * constructor. Mode 0 wraps an ExcludingSequence, reads its mapped source through a
 * MappingIterator, and yields the values for which the predicate returns false. Mode 1 reads a
 * MappedSequence's source directly and yields items while its function returns true, stopping at
 * the first false. hasNext fills the lookahead through calcNextFiltered or calcNextWhile, and next
 * hands it out and resets the state, so calling hasNext again never consumes extra source items.
 */
package app.sequence;

import app.filtering.ExcludingSequence;
import app.markers.ReadOnlyMarker;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator that either skips elements matching a predicate ({@code kind == 0}) or stops at the
 * first element not matching it ({@code kind == 1}).
 */
public final class FilterIterator implements Iterator, ReadOnlyMarker {
    public Object nextItem;
    public final int kind;
    public final ElementSequence sequence;
    public final Iterator iterator;
    // -1: not computed yet, 0: no next element, 1: nextItem holds the next element
    public int nextState;

    public FilterIterator(ExcludingSequence sequence) {
        kind = 0;
        this.sequence = sequence;
        // The source must be a MappedSequence, otherwise this cast throws ClassCastException.
        MappedSequence source = (MappedSequence) sequence.source;
        iterator = new MappingIterator(source);
        nextState = -1;
    }

    /**
     * Pulls items until one fails the predicate and stores it with state 1. An exhausted source
     * leaves state 0, and that state sticks, because hasNext and next only recompute from -1.
     */
    public void calcNextFiltered() {
        while (true) {
            Iterator iterator = this.iterator;
            if (!iterator.hasNext()) {
                break;
            }
            Object item = iterator.next();
            if (!(Boolean) ((androidx.navigation.internal.b_2) ((ExcludingSequence) sequence).predicate).invoke(item)) {
                nextItem = item;
                nextState = 1;
                return;
            }
        }
        nextState = 0;
    }

    /**
     * Reads at most one item per call. An item for which the function is false ends iteration for
     * good, and neither that item nor anything after it is returned.
     */
    public void calcNextWhile() {
        Iterator iterator = this.iterator;
        if (iterator.hasNext()) {
            Object item = iterator.next();
            if ((Boolean) ((MappedSequence) sequence).function.invoke(item)) {
                nextState = 1;
                nextItem = item;
                return;
            }
        }
        nextState = 0;
    }

    @Override
    public final boolean hasNext() {
        switch (kind) {
            case 0:
                if (nextState == -1) {
                    calcNextFiltered();
                }
                return nextState == 1;
            default:
                if (nextState == -1) {
                    calcNextWhile();
                }
                return nextState == 1;
        }
    }

    @Override
    public final Object next() {
        switch (kind) {
            case 0:
                {
                    if (nextState == -1) {
                        calcNextFiltered();
                    }
                    if (nextState == 0) {
                        throw new NoSuchElementException();
                    }
                    Object result = nextItem;
                    // Clearing the item drops the reference, and -1 makes the next call fetch a
                    // fresh element.
                    nextItem = null;
                    nextState = -1;
                    return result;
                }
            default:
                {
                    if (nextState == -1) {
                        calcNextWhile();
                    }
                    if (nextState == 0) {
                        throw new NoSuchElementException();
                    }
                    Object result = nextItem;
                    nextItem = null;
                    nextState = -1;
                    return result;
                }
        }
    }

    @Override
    public final void remove() {
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    public FilterIterator(MappedSequence sequence) {
        kind = 1;
        this.sequence = sequence;
        iterator = sequence.source.iterator();
        nextState = -1;
    }
}
