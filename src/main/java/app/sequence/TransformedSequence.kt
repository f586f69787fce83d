/*
 * Wraps a source and a transform; mode 0 iterates through FilterIterator, any other mode through
 * MappingIterator.
 */
package app.sequence

class TransformedSequence<T>(val source: Sequence<T>, val transform: (T) -> T?, val mode: Int) : Sequence<T> {
    override fun iterator(): Iterator<T> {
        return when (mode) {
            0 -> FilterIterator(this)
            else -> MappingIterator(this)
        }
    }

}
