package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.veui.domain.TrimmerAction

/**
 * The actions the trimmer offers on a clip, with the volume action when a second source is mixed.
 */
interface TrimmerActionsProvider {
    fun provide(hasPipAction: Boolean): List<TrimmerAction>
}
