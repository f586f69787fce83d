/*
 * Hands each EffectsData value it receives to the editor overlay view's setEffects, without
 * inspecting or transforming it first.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.ui.EffectsData

// Used by EditorFragment.observeData.
internal class ObserveDataEffects(
    private val binding: FragmentEditorBinding
) : Function1<EffectsData, Unit> {
    override fun invoke(effectsData: EffectsData) {
        binding.editorOverlayView.setEffects(effectsData)
    }
}
