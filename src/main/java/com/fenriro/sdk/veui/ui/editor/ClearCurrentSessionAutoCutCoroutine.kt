/*
 * Resets the editor for an auto-cut session: restores the original video volume to 1, turns off
 * effect serialization, drops effects and clears the session.
 */
package com.fenriro.sdk.veui.ui.editor

internal class ClearCurrentSessionAutoCutCoroutine(private val model: EditorViewModel) {
    operator fun invoke() {
        with(model) {
            effectsRepository.originalVideoVolume = 1f
            effectsSerializationEnabled = false
            if (containEffects()) resetEffects()
            // In drafts mode the editor session kept by sessionHelper is left in place; only the
            // session provider is cleared.
            if (!isDraftsMode()) sessionHelper.clearEditorSession()
            sessionProvider.clearSession()
        }
    }
}
