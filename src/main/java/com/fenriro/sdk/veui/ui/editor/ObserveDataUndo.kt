/*
 * Passes each Boolean it receives straight to the editor overlay view's showUndo.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

// Used by EditorFragment.observeData.
internal class ObserveDataUndo(
    private val binding: FragmentEditorBinding
) : Function1<Boolean, Unit> {
    override fun invoke(showUndo: Boolean) {
        binding.editorOverlayView.showUndo(showUndo)
    }
}
