/*
 * Steps through character codes from first to last by step. The finished flag actually means that
 * a value remains.
 */
package charrange

internal class CharProgressionIterator(
    first: Char,
    last: Char,
    val step: Int
) : Iterator<Char> {
    val last = last.code
    
    /** True while another value remains */
    var finished = if (step > 0) first <= last else first >= last
    private var current: Int = if (finished) first.code else this.last

    override fun hasNext(): Boolean = finished
    override fun next(): Char {
        val value = current
        // Reaching last clears the flag, so hasNext turns false. For 'a'..'c' with step 1, the
        // iterator yields a, b, c, and a fourth next() throws.
        if (value == last) {
            if (!finished) throw NoSuchElementException()
            finished = false
        } else {
            current += step
        }
        return value.toChar()
    }
}
