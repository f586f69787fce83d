/*
 * Wraps a closeDraft callback as a no-argument function that always passes true to it.
 */
package com.fenriro.sdk.veui.ui.editor

// Used by EditorFragment.handleBackPressed.
internal class HandleBackPressedCloseDraftTrue(
    private val closeDraft: Function1<Boolean, Unit>
) : Function0<Unit> {
    override fun invoke() {
        closeDraft(true)
    }
}
