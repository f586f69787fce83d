package ly.img.android.pesdk.backend.random

import kotlin.ranges.IntRange as i

/**
 * This Random access to an random Int value inside a range.
 *
 * @param range   this is a lambda range closure. If this list depend on some other seeded random values use [alsoAddTo] and a single pool.
 */
class PseudoRangeRandom(var range: () -> i) : SeedRandom {
    val pseudoRandom = PseudoRandom()

    override var seed by pseudoRandom::seed

    /**
     * The range is re-evaluated on each call.
     */
    fun get(): Int =
            pseudoRandom.next(range())
}
