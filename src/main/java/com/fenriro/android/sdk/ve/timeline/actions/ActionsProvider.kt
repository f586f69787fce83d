package com.fenriro.android.sdk.ve.timeline.actions

import com.fenriro.android.sdk.ve.timeline.domain.TimelineEffectEditorAction

/**
 * The actions a timeline editor offers under its timeline, in order.
 */
fun interface ActionsProvider {
    fun provide(): List<TimelineEffectEditorAction>
}
