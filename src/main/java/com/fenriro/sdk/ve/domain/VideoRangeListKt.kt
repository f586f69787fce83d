@file:JvmName("VideoRangeListKt")

package com.fenriro.sdk.ve.domain

/**
 * Есть ли клипы, в которых присутствует pip видео
 */
fun VideoRangeList.containsPipVideo(): Boolean {
    // False for an empty list; true if any range has pipApplied set.
    return data.any { it.pipApplied }
}
