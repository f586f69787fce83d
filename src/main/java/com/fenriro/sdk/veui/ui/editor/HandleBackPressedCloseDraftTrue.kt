package com.fenriro.sdk.veui.ui.editor

// generated lambda from com.fenriro.sdk.veui.ui.editor.EditorFragment.handleBackPressed, EditorFragment$handleBackPressed$3
internal class HandleBackPressedCloseDraftTrue(
    private val closeDraft: Function1<Boolean, Unit>
) : Function0<Unit> {
    override fun invoke() {
        // Same back-press handler as the false variant, but always passes true.
        closeDraft(true)
    }
}
