/*
 * Resets the editor session but keeps camera-track music: it resets volumes, turns off effect
 * serialization, drops ordinary and auto-cut effects, clears stored session data, then restores
 * the camera-track music effects. The camera-track list must be captured before clearSession and
 * set back after it, or it would be lost.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.SerializableAutoCutThemeParams
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import kotlinx.coroutines.withContext

internal open class ClearCurrentSessionCoroutine(private val model: EditorViewModel) {
    suspend operator fun invoke() {
        with(model) {
            effectsRepository.resetVolumes()
            effectsSerializationEnabled = false
            if (containEffects()) resetEffects()
            if (effectsRepository.containsAutoCutEffects()) {
                effectsRepository.clearAutoCutEffects()
                // deleteCurrentAutoCutTrack runs on the main dispatcher; the rest then resumes on
                // the caller's context.
                withContext(CoroutineDispatcherProvider.main) {
                    deleteCurrentAutoCutTrack()
                }
            }
            var cameraTrackMusicEffects = sessionProvider.getMusicEffects().filter { it.type == MusicEffectType.CAMERA_TRACK }
            // In drafts mode the params file gets empty auto-cut themes (0 and an empty list)
            // instead of the editor session being cleared.
            if (isDraftsMode()) SessionJsonSerializer.serializeAutoCutThemes(sessionHelper.sessionParamsFile, SerializableAutoCutThemeParams(0, emptyList()))
            else sessionHelper.clearEditorSession()
            sessionProvider.clearSession()
            sessionProvider.setMusicEffects(cameraTrackMusicEffects)
        }
    }
}
