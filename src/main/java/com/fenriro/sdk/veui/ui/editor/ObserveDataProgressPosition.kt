/*
 * Moves the overlay's progress position on each update and also refreshes the current effect while
 * the fragment reports one being applied.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

// Used by EditorFragment.observeData.
internal class ObserveDataProgressPosition(
    private val binding: FragmentEditorBinding,
    private val fragment: EditorFragment
) : Function1<Int, Unit> {
    override fun invoke(position: Int) {
        binding.editorOverlayView.setProgressPosition(position)
        // When isEffectApplying is false, only the progress position changes; updateEffect
        // receives the same position just set.
        if (fragment.isEffectApplying) {
            binding.editorOverlayView.updateEffect(position)
        }
    }
}
