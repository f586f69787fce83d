package ly.img.android.pesdk.backend.random

/**
 * This seeded random access to an array of values.
 *
 * @param list this is a lambda list closure. If this list depend on some other seeded random values use [alsoAddTo] and a single pool.
 */
class PseudoArrayRandom<T>(var list: () -> Array<T>) : SeedRandom {
    /**
     * Each instance owns its generator, so seeding one never shifts another's sequence.
     */
    val pseudoRandom = PseudoRandom()

    override var seed by pseudoRandom::seed

    /**
     * The list is rebuilt on every call; an empty array throws ArithmeticException from the
     * modulo.
     */
    fun get(): T =
            pseudoRandom.pickNext(list())
}
