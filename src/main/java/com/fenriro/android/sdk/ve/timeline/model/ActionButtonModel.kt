package com.fenriro.android.sdk.ve.timeline.model

import com.fenriro.android.sdk.ve.timeline.domain.TimelineEffectEditorAction

/**
 * One button of an editor's action row: its action and whether it can be pressed now.
 */
data class ActionButtonModel(
    val action: TimelineEffectEditorAction,
    val enabled: Boolean = true
)
