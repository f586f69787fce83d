package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

private suspend fun EditorViewModel.putLutEffect(
    coroutineScope: CoroutineScope,
    arEffect: ArEffect
) {
    // Async followed at once by await suspends until createLutEffect finishes in coroutineScope; a
    // failure or cancellation there throws here, so nothing is added.
    val effect = VisualTimedEffect(
        coroutineScope.async {
            VideoEffectsHelper.createLutEffect(
                lutUri = arEffect.uri,
                preferredVideoSize = preferredVideoSize
            )
        }.await()
    )
    // Added before the flags below are computed, so they include this effect.
    effectsRepository.addEffect(effect)
    // Skipped during restoration; captions and auto-cut captions flags never both come out true.
    if (!isEffectRestorationInProgress.get()) {
        appliedEffectsStateData.postValue(
            EditorViewModel.AppliedEffectsState(
                hasColorEffects = effectsRepository.containsColorEffect(),
                hasVisualEffects = effectsRepository.containsVisualEffect(),
                hasTimeEffects = effectsRepository.containsTimeEffect(),
                hasMaskEffects = effectsRepository.containsMaskEffect(),
                hasAudioEffects = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                hasTextEffects = effectsRepository.containsTextEffect(),
                hasStickerEffects = effectsRepository.containsStickerEffect(),
                hasArEffects = containsInteractionEffect(),
                hasBlurBackgroundEffect = effectsRepository.containsBlurEffect(),
                hasCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                hasAutoCutCaptions = containsAutoCutEffects(),
                canShowCaptions = canShowCaptions
            )
        )
    }
}
