/*
 * Iterates one of two sequence kinds, picked by the constructor and kept in mode. For a
 * GeneratorSequence (mode 0), items come from its initializer and then its nextFunction until one
 * returns null. For a SubSequence (mode 1), it walks the source iterator and yields only positions
 * from startIndex up to, but not including, endIndex. hasNext and next share state, so either may
 * be called first.
 */
package app.sequence

import generator.GeneratorSequence

class SequenceIterator : Iterator<Any?> {
    /**
     * In mode 0 the values mean: -2 not started, -1 item consumed, 0 ended, 1 item ready. In mode
     * 1 it counts the source items taken.
     */
    private var state = 0
    private var bSequence: Iterator<Any?>? = null
    private var nextItem: Any? = null
    private val sequence: Sequence<*>
    private val mode: Int

    constructor(s: SubSequence) {
        mode = 1
        sequence = s
        state = 0
        bSequence = s.source.iterator()
    }

    constructor(generatorSequence: GeneratorSequence<*>) {
        mode = 0
        this.sequence = generatorSequence
        // -2 makes the first calculateNext call the initializer instead of nextFunction.
        state = -2
    }

    @Suppress("UNCHECKED_CAST")
    fun calculateNext() {
        val item = if (state == -2)
            (sequence as GeneratorSequence<Any>).initializer.invoke()
        else
            (sequence as GeneratorSequence<Any>).nextFunction.invoke(nextItem!!)
        nextItem = item
        // A null item ends the sequence: state 0 makes hasNext false and next throw.
        state = if (item == null) 0 else 1
    }

    override fun hasNext(): Boolean {
        return when (mode) {
            0 -> {
                // Only computes when no item is pending, so repeated hasNext calls don't advance
                // the generator.
                if (state < 0) {
                    calculateNext()
                }
                state == 1
            }
            else -> {
                val bS = sequence as SubSequence
                val iA: Iterator<*>? = bSequence
                while (state < bS.startIndex && iA!!.hasNext()) {  // Skip the beginning
                    iA.next()
                    state += 1
                }
                // Example: startIndex 2 and endIndex 4 skip source items 0 and 1, then yield items
                // 2 and 3, leaving state at 4.
                state < bS.endIndex && iA!!.hasNext()
            }
        }

    }

    override fun next(): Any? {
        return when (mode) {
            0 -> {
                if (state < 0) {
                    calculateNext()
                }
                if (state == 0) {  // End of sequence
                    throw NoSuchElementException()
                }
                val result = nextItem
                // With -1, the next hasNext or next passes this item to nextFunction.
                state = -1  // Value consumed
                result
            }
            else -> {
                val bS = sequence as SubSequence
                val iA: Iterator<*>? = bSequence
                while (state < bS.startIndex && iA!!.hasNext()) {  // Skip the beginning
                    iA.next()
                    state += 1
                }
                if (state >= bS.endIndex) {  // End of subsequence
                    throw NoSuchElementException()
                }
                state += 1
                iA!!.next()
            }
        }
    }
}
