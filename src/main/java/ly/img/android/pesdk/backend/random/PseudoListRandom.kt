package ly.img.android.pesdk.backend.random

/**
 * This [seeded random][SeedRandom] access to a list of values.
 *
 * @param list this is a lambda list closure. If this list depend on some other seeded random values use [alsoAddTo] and a single pool.
 */
class PseudoListRandom<T>(var list: () -> List<T>) : SeedRandom {
    val pseudoRandom = PseudoRandom()

    override var seed by pseudoRandom::seed

    /**
     * The list is re-evaluated on each call; an empty list throws ArithmeticException from the
     * modulo.
     */
    fun get(): T =
            pseudoRandom.pickNext(list())
}
