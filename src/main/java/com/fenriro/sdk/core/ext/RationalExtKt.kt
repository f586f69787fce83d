/*
 * Max and min over Rational keep the first argument on ties, and sumOf adds the selected values
 * with += starting from Rational(), which is also what an empty iterable returns.
 */
package com.fenriro.sdk.core.ext

import com.fenriro.sdk.core.domain.Rational

fun max(a: Rational, b: Rational): Rational {
    return if (a < b) b else a
}

fun min(a: Rational, b: Rational): Rational {
    return if (a > b) b else a
}

inline fun <T> Iterable<T>.sumOf(selector: (T) -> Rational): Rational {
    var sum = Rational()
    for (element in this) {
        sum += selector(element)
    }
    return sum
}
