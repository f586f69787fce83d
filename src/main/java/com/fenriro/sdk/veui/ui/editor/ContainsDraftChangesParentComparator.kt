/*
 * Sorts stored object effects by creation time, oldest first; equal timestamps compare as zero, so
 * a stable sort keeps their input order.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams

internal class ContainsDraftChangesParentComparator :
    Comparator<SerializableObjectEffectParams> {
    /**
     * Orders effects by creationTimestampMs ascending, oldest first.
     */
    override fun compare(
        o1: SerializableObjectEffectParams,
        o2: SerializableObjectEffectParams
    ): Int = compareValues(o1.creationTimestampMs, o2.creationTimestampMs)
}
