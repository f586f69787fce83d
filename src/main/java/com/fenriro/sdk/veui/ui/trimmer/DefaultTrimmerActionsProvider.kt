/*
 * Builds the ordered trimmer actions, adding volume adjustment when hasPipAction is true.
 */
package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.veui.domain.TrimmerAction

internal class DefaultTrimmerActionsProvider : TrimmerActionsProvider {

    override fun provide(hasPipAction: Boolean): List<TrimmerAction> {
        val list = mutableListOf(
            TrimmerAction.ROTATE,
            TrimmerAction.SPLIT,
            TrimmerAction.TRIM,
            TrimmerAction.DELETE
        )
        // lastIndex is 3 here, so ADJUST_VOLUME lands just before DELETE, which stays last.
        if (hasPipAction) list.add(list.lastIndex, TrimmerAction.ADJUST_VOLUME)
        return list
    }
}
