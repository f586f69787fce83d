/*
 * Lazy drop or take view over another sequence, chosen by kind, that combines further slices by
 * arithmetic instead of stacking wrappers. Repeated drops add their counts. A take after a drop,
 * or a drop after a take, becomes a SubSequence with explicit bounds, and a take after a take
 * keeps the smaller count. Only int overflow forces one view to be nested inside another.
 */
package app.sequence;

import app.collections.DefaultHolder;

import androidx.camera.camera2.internal.O_2;

import java.util.Iterator;

/**
 * A sequence over another sequence that either skips ({@code kind == 0}) or keeps
 * ({@code kind == 1}) only the first {@code count} elements of it.
 */
public final class SliceSequence implements ElementSequence, SliceableSequence {
    public final int kind;
    public final ElementSequence sequence;
    public final int count;

    public SliceSequence(ElementSequence sequence, int count, int kind) {
        this.kind = kind;
        // Both kinds store the same fields and reject a negative count, so the kind only matters
        // in drop, take and iterator.
        switch (kind) {
            case 1:
                this.sequence = sequence;
                this.count = count;
                if (count < 0) {
                    String s = O_2.g("count must be non-negative, but was ", count, '.');
                    throw new IllegalArgumentException(s.toString());
                }
                return;
            default:
                this.sequence = sequence;
                this.count = count;
                if (count < 0) {
                    String s = O_2.g("count must be non-negative, but was ", count, '.');
                    throw new IllegalArgumentException(s.toString());
                }
                return;
        }
    }

    @Override
    public final ElementSequence drop(int n) {
        switch (kind) {
            case 0:
                {
                    // Example: dropping 3 from a drop-5 view gives one drop-8 view of the original
                    // sequence. With count Integer.MAX_VALUE and n of 1, the sum wraps negative.
                    int newCount = count + n;
                    // A negative sum means the int overflowed, so wrap this sequence instead.
                    return newCount < 0 ? new SliceSequence(this, n, 0) : new SliceSequence(sequence, newCount, 0);
                }
            default:
                {
                    // A take-count view minus its first n is the range n to count of the source;
                    // dropping 10 from a take-5 view leaves nothing.
                    int count = this.count;
                    return n >= count ? EmptySequence.INSTANCE : new SubSequence(sequence, n, count);
                }
        }
    }

    @Override
    public final ElementSequence take(int n) {
        switch (kind) {
            case 0:
                {
                    int count = this.count;
                    // Example: taking 4 after a drop of 3 becomes the range 3 to 7 of the original
                    // sequence.
                    int endIndex = count + n;
                    // A negative end index means the int overflowed, so wrap this sequence instead.
                    return endIndex < 0 ? new SliceSequence(this, n, 1) : new SubSequence(sequence, count, endIndex);
                }
            default:
                // Taking at least as many elements as the view already keeps changes nothing.
                return n >= count ? this : new SliceSequence(sequence, n, 1);
        }
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
            case 0:
                return new DefaultHolder(this);
            default:
                return new DefaultHolder(this, (byte) 0);
        }
    }
}
