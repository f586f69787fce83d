/*
 * Closed character range whose empty instances compare equal and share one hash value.
 */
package charrange

class CharRange(start:Char, endInclusive:Char):
        MutableCharProgression(start, endInclusive), CoordinatorImpl<Char> {

    companion object {
        init {
            CharRange('\u0001', '\u0000')
        }
    }

    override val start: Char get() = first

    override val endInclusive: Char get() = last

    /**
     * Every empty range equals every other empty range, whatever its bounds.
     */
    override fun equals(other: Any?): Boolean {
        return other is CharRange &&
                (isEmpty() && other.isEmpty() ||
                        start == other.start &&
                        endInclusive == other.endInclusive)
    }

    /**
     * Empty ranges hash to -1, which matches equals treating all of them as equal.
     */
    override fun hashCode(): Int {
        return if (isEmpty()) -1 else 31 * start.code + endInclusive.code
    }

    override fun isEmpty(): Boolean = start > endInclusive

    override fun toString(): String = "$start..$endInclusive"
}
