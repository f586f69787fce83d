/*
 * Wraps a closeDraft callback as a no-argument function that always passes false to it.
 */
package com.fenriro.sdk.veui.ui.editor

// Used by EditorFragment.handleBackPressed.
internal class HandleBackPressedCloseDraftFalse(
    private val closeDraft: Function1<Boolean, Unit>
) : Function0<Unit> {
    override fun invoke() {
        closeDraft(false)
    }
}
