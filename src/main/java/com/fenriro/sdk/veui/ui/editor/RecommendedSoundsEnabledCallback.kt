/*
 * Enables or disables the recommended sound controls in the editor overlay to match the given
 * flag.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class RecommendedSoundsEnabledCallback(
    private val binding: FragmentEditorBinding,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        binding.editorOverlayView.changeRecommendedSoundControlsEnabling(enabled)
    }
}
