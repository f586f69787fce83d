package app.sequence;

/**
 * A sequence that can build its own dropped and taken views without iterating.
 */
public interface SliceableSequence extends ElementSequence {
    /**
     * Returns a sequence containing all elements except the first {@code n}.
     */
    ElementSequence drop(int n);

    /**
     * Returns a sequence containing only the first {@code n} elements.
     */
    ElementSequence take(int n);
}
