/*
 * Copies timeline position lists entry by entry, converts lists to stacks in order, and adds small
 * stack, array and set helpers.
 */
package com.fenriro.sdk.veui.ext

import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import java.util.Stack

/**
 * The default lambda runs only when the stack is empty.
 */
inline fun <T> Stack<T>.peekOrDefault(default: () -> T) = if (isEmpty()) default() else peek()

fun ArrayList<TimeLineEntryPosition>.deepCopy(): ArrayList<TimeLineEntryPosition> = ArrayList<TimeLineEntryPosition>().apply {
    this@deepCopy.forEach {
        add(it.copy())
    }
}

fun List<ArrayList<TimeLineEntryPosition>>.deepCopy(): List<ArrayList<TimeLineEntryPosition>> = ArrayList<ArrayList<TimeLineEntryPosition>>().apply {
    this@deepCopy.forEach {
        add(it.deepCopy())
    }
}

/**
 * toList reads bottom to top and toStack pushes in that order, so order is kept.
 */
fun Stack<ArrayList<TimeLineEntryPosition>>.deepCopy(): Stack<ArrayList<TimeLineEntryPosition>> = toList().deepCopy().toStack()

fun <T> Array<T>.plusIf(
    condition: Boolean,
    elements: Array<T>
): Array<T> {
    return if (condition) {
        this + elements
    } else {
        this
    }
}

/**
 * Removing first stores the given instance even if an equal one was present, which add alone would
 * keep.
 */
fun <T> MutableSet<T>.replace(value: T) {
    remove(value)
    add(value)
}

fun <T> List<ArrayList<T>>.toStack() = Stack<ArrayList<T>>().apply {
    addAll(this@toStack)
}
