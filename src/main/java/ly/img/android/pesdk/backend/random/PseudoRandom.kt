package ly.img.android.pesdk.backend.random

import androidx.annotation.IntRange

import kotlin.ranges.IntRange as i

/**
 * Holds one scalable seed from which we can produce different random values.
 *
 * @param seed the seed value for this random [next] function.
 */
class PseudoRandom(override var seed: Long = System.nanoTime()) : SeedRandom {
    /**
     * Calculates the next RandomValue by the stored seed value
     * and stored the given seed of the next random.
     */
    fun next(): Int {
        // Splitting seed by 127773 keeps 16807 * seed modulo MAX inside Int range. Only the low 32
        // bits of the Long seed are used.
        var result = (((SEED_LOW_MULTIPLY * (seed.toInt() % SEED_DIVIDER)) - (SEED_HIGH_MULTIPLY * (seed.toInt() / SEED_DIVIDER))))
        if (result <= 0) {
            result += MAX
        }
        if (result == -1) {
            result = 0x7FFFFFFE
        }

        // Storing the result makes the sequence fully determined by the starting seed.
        seed = result.toLong()
        return result
    }

    /**
     * Returns the next random Bool
     */
    fun nextBool(): Boolean =
            next() % 2 == 0

    /**
     * A result of MAX gives exactly 1f.
     */
    fun nextFloat(): Float = next() / MAX.toFloat()

    /**
     * Pick an element from the given array and return it
     */
    fun <T> pickNext(from: Array<T>): T =
            from[next(from.size)]

    /**
     * Pick an element from the given list and return it
     */
    fun <T> pickNext(from: List<T>): T =
            from[next(from.size)]

    /**
     * Returns the next random value between 0 and the given range value to a maximum of [MAX-1][MAX]
     */
    fun next(@IntRange(from = 1) range: Int): Int =
            next() % range

    /**
     * Returns the next random value between the given range values to a maximum of [MAX-1][MAX]
     */
    fun next(range: i): Int =
            next(range.first, range.last)

    /**
     * Returns the next random value between [startInclude] and [endInclude], both inclusive, to a maximum of [MAX-1][MAX]
     */
    fun next(startInclude: Int = 0, @IntRange(from = 1) endInclude: Int): Int =
            next(endInclude - startInclude + 1) + startInclude

    companion object {
        const val MAX = Int.MAX_VALUE // 2147483647
        const val SEED_LOW_MULTIPLY = 16807 // 7^5
        const val SEED_HIGH_MULTIPLY = 2836 // MAX % SEED_LOW_MULTIPLY
        /**
         * 127773; since 16807 * 127773 + 2836 equals MAX, next() can multiply without overflow.
         */
        const val SEED_DIVIDER = MAX / SEED_LOW_MULTIPLY
    }

}
