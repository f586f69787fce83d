/*
 * Passes each Int duration it receives straight to the editor overlay view's setDuration.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

// Used by EditorFragment.observeData.
internal class ObserveDataDuration(
    private val binding: FragmentEditorBinding
) : Function1<Int, Unit> {
    override fun invoke(duration: Int) {
        binding.editorOverlayView.setDuration(duration)
    }
}
