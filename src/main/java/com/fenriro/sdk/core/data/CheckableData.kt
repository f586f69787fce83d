/*
 * Pairs any value with a mutable checked flag, initially false.
 */
package com.fenriro.sdk.core.data

internal data class CheckableData<T>(
    val data: T,
    var checked: Boolean = false
)
