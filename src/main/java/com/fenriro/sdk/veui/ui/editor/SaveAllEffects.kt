package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import kotlinx.coroutines.withContext

/**
 * Writes a snapshot of every editor effect to the session params file, then runs the callback.
 */
internal suspend fun EditorViewModel.serializeAllEffects(doAfterSerialization: () -> Unit = {}) {
    SessionJsonSerializer.serializeEditorEffects(
        sessionHelper.sessionParamsFile,
    ) {
        val musicEffects = effectsRepository.musicEffects
            .let(SessionJsonSerializerHelper::prepareMusicEffectsForSerialization)

        val objectEffects = objectsEffectsData.value
            .let { effects ->
                if (serializedEffects?.objectEffects?.size != effects?.size) {
                    // Count differs from the stored effects: keep the previously serialized ones
                    serializedEffects?.objectEffects ?: emptyList()
                } else {
                    SessionJsonSerializerHelper
                        .prepareObjectEffectsForSerialization(
                            effects ?: emptySet(),
                            sessionHelper
                        )
                }
            }

        val timeEffects = effectsRepository.effects
            .let(SessionJsonSerializerHelper::prepareTimedEffectsForSerialization)

        val autocutStack = effectsRepository.effects.autocutStack
            .let(SessionJsonSerializerHelper::prepareTimedEffectForSerialization)
            .let(::SerializableAutoCutEffectsParams)

        // Only the name of the last LUT effect is stored for color.
        val colorParams = SerializableColorParams(arEffectHandler.lastLutEffect.name)

        val additionalAudioVolume = effectsRepository.additionalAudioVolume
        val originalVideoVolume = effectsRepository.originalVideoVolume

        SessionJsonSerializer.SerializedEditorEffects(
            colorParams,
            originalVideoVolume,
            additionalAudioVolume,
            musicEffects,
            objectEffects,
            timeEffects,
            autocutStack
        )
    }

    // The callback always runs on the main dispatcher, after the write call returns.
    withContext(CoroutineDispatcherProvider.Main) {
        doAfterSerialization()
    }
}
