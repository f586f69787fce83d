/*
 * Singleton empty sequence: drop and take ignore the count and return this same shared instance,
 * and iteration hands out the shared EmptyIterator instance.
 */
package app.sequence;

import app.collections.EmptyIterator;

import java.util.Iterator;

/**
 * A sequence without elements.
 */
public final class EmptySequence implements ElementSequence, SliceableSequence {
    public static final EmptySequence INSTANCE = new EmptySequence();

    @Override
    public final ElementSequence drop(int n) {
        return INSTANCE;
    }

    @Override
    public final ElementSequence take(int n) {
        return INSTANCE;
    }

    @Override
    public final Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
