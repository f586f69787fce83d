/*
 * Forwards an auto-cut music id, which may be null, to the editor overlay view held by the
 * binding.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class AutoCutMusicStateApplier(
    private val binding: FragmentEditorBinding,
) : (String?) -> Unit {
    override fun invoke(id: String?) {
        binding.editorOverlayView.applyAutoCutMusicState(id)
    }
}
