package ly.img.android.pesdk.backend.random

/**
 * This [seeded random][SeedRandom] access to a Boolean.
 *
 * @param falseChance the number of the desired false chance.
 * @param trueChance the number of the desired true chance.
 */
class PseudoBoolRandom(val falseChance: Int = 1, val trueChance: Int = 1) : SeedRandom {
    val pseudoRandom = PseudoRandom()

    override var seed by pseudoRandom::seed

    /**
     * Picks from falseChance + trueChance slots; e.g. 1 and 3 give next(4) in 0..3, true for 1..3,
     * so three in four. Both zero throws.
     */
    fun get(): Boolean = pseudoRandom.next(falseChance + trueChance) >= falseChance
}
