/*
 * Wraps a BigDecimal so a comparison reads as a sentence. The comparison uses compareTo, so 1.0
 * and 1.00 count as equal.
 */
package ly.img.android.pesdk.utils

import java.math.BigDecimal

/** Readable comparisons: Is.value(a).lessOrEqual(b). */
class Is private constructor(private val value: BigDecimal) {
    fun lessOrEqual(other: BigDecimal): Boolean = value <= other

    companion object {
        @JvmStatic
        fun value(value: BigDecimal) = Is(value)
    }
}
