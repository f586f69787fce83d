package com.fenriro.android.sdk.ve.timeline.actions

/**
 * What the object editor asks its screen to do.
 */
sealed class EditorAction {
    /** The session has no effect of the edited kind: the screen opens the one to add it. */
    object EffectTypeUnavailable : EditorAction()
}
