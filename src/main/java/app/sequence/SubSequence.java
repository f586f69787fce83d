/*
 * Half-open range view over another sequence; the constructor checks that both bounds are
 * non-negative and in order. drop and take only recompute the bounds against the same underlying
 * sequence, and iteration is handed to SubSequenceIterator.
 */
package app.sequence;

import app.text.TextJoiner;

import java.util.Iterator;

/**
 * The elements of a sequence from {@code startIndex} (inclusive) to {@code endIndex} (exclusive).
 */
public final class SubSequence implements ElementSequence, SliceableSequence {
    public final ElementSequence sequence;
    public final int startIndex;
    public final int endIndex;

    public SubSequence(ElementSequence sequence, int startIndex, int endIndex) {
        this.sequence = sequence;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        if (startIndex < 0) {
            String s = TextJoiner.join(startIndex, "startIndex should be non-negative, but is ");
            throw new IllegalArgumentException(s.toString());
        }
        if (endIndex < 0) {
            String s = TextJoiner.join(endIndex, "endIndex should be non-negative, but is ");
            throw new IllegalArgumentException(s.toString());
        }
        if (endIndex < startIndex) {
            String s = androidx.compose.foundation.a_2.r(endIndex, startIndex,
                    "endIndex should be not less than startIndex, but was ", " < ");
            throw new IllegalArgumentException(s.toString());
        }
    }

    @Override
    public final ElementSequence drop(int n) {
        int endIndex = this.endIndex;
        int startIndex = this.startIndex;
        // Example: the range 2 to 10 holds 8 elements. Dropping 3 gives 5 to 10, and dropping 8 or
        // more gives the empty sequence. A negative n that pushes the start below 0 makes the
        // constructor throw.
        return n >= endIndex - startIndex ? EmptySequence.INSTANCE : new SubSequence(sequence, startIndex + n, endIndex);
    }

    @Override
    public final ElementSequence take(int n) {
        int endIndex = this.endIndex;
        int startIndex = this.startIndex;
        // Example: taking 3 from the range 2 to 10 gives 2 to 5. Because n is below the length on
        // this path, start plus n can't overflow.
        return n >= endIndex - startIndex ? this : new SubSequence(sequence, startIndex, n + startIndex);
    }

    @Override
    public final Iterator iterator() {
        return new SubSequenceIterator(this);
    }
}
