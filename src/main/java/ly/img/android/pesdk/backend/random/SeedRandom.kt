package ly.img.android.pesdk.backend.random

import java.util.HashSet

/**
 * Implemented by classes whose random values derive from a [seed].
 */
interface SeedRandom {
    /**
     * Setting a new seed value will create new randoms.
     */
    var seed: Long
}

/**
 * Returns the receiver so it can be chained at declaration; as a set, the same instance is kept
 * once.
 */
fun <A : SeedRandom> A.alsoAddTo(pool: HashSet<SeedRandom>): A =
        this.also {
            pool.add(it)
        }
