/*
 * Forwards each list of checkable AR color effects it receives to the editor overlay view held by
 * the binding, without filtering or changing the list.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

// Used by EditorFragment.observeData.
internal class ObserveDataColorEffects(
    private val binding: FragmentEditorBinding
) : Function1<List<CheckableArEffect>, Unit> {
    override fun invoke(colorEffects: List<CheckableArEffect>) {
        binding.editorOverlayView.setColorEffects(colorEffects)
    }
}
