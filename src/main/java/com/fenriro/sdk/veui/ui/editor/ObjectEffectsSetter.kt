/*
 * Hands a whole set of object effects to the editor overlay view held by the binding on every
 * call.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal class ObjectEffectsSetter(
    private val binding: FragmentEditorBinding,
) : (Set<ObjectEffect>) -> Unit {
    override fun invoke(screenElements: Set<ObjectEffect>) {
        binding.editorOverlayView.setObjectEffects(screenElements)
    }
}
