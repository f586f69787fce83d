package com.fenriro.sdk.core.ext

import android.util.Log

import java.util.Stack

/**
 * Intersection of the two ranges, or EMPTY if they do not overlap; 5..20 containedIn 10..30 gives
 * 10..20.
 */
infix fun LongRange.containedIn(other: LongRange): LongRange {
    if ((this.last < other.first) || (this.first > other.last)) {
        return LongRange.EMPTY
    }

    val from = this.first.coerceAtLeast(other.first)
    val to = this.last.coerceAtMost(other.last)

    return LongRange(from, to)
}

/**
 * Converts this list's contents to a stack.
 */
inline fun <reified T> List<T>.toStack(): Stack<T> {
    val stack = Stack<T>()
    // Pushed in list order, so the last element ends up on top.
    stack.addAll(this)
    return stack
}

/**
 * Clears collection and replaces its items with a new list.
 */
fun <T> MutableCollection<T>.replaceWith(newCollection: Collection<T>) {
    clear()
    addAll(newCollection)
}

/**
 * Sort list in the [order] and sort those that are not present in the order with the [selector]
 */
inline fun <T : Any> Iterable<T>.sortWithOrder(order: List<String>, crossinline selector: (T) -> String?): List<T> {
    // This path only sorts; duplicates are kept.
    if (order.isEmpty()) {
        return this.sortedWith(compareBy { selector(it) })
    }
    // Matched items come first in the given order, compared case-insensitively. Names with no
    // match are logged and skipped. The rest follow, sorted by selector. distinctBy keeps the
    // first item for each selector value, so items with equal values collapse to one.
    return order.fold(arrayListOf<T>(), operation = { acc, name ->
        val i = firstOrNull { name.equals(selector(it), ignoreCase = true) }
        if (i != null) {
            acc.add(i)
        } else {
            Log.d("SortWithOrder", "There is no $name in $this")
        }
        acc
    }).apply { addAll(this@sortWithOrder.sortedWith(compareBy { selector(it) })) }
        // Items already placed by the order are dropped from the sorted rest
        .distinctBy { selector(it) }
}

/**
 * Returns the sum of all values produced by [selector] function applied to each element.
 */
inline fun <T> Sequence<T>.sumByLong(selector: (T) -> Long): Long {
    // No overflow check; a sum that passes Long.MAX_VALUE wraps to a negative value.
    var sum: Long = 0
    for (element in this) {
        sum += selector(element)
    }
    return sum
}

/**
 * Returns the sum of all values produced by [selector] function applied to each element.
 */
inline fun <T> Iterable<T>.sumByLong(selector: (T) -> Long): Long {
    var sum: Long = 0

    for (element in this) {
        sum += selector(element)
    }

    return sum
}
