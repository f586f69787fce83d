package com.fenriro.sdk.veui.ui.editor

private suspend fun EditorViewModel.onStartRestore(
    needRestoreEffects: Boolean,
    restartPlayback: Boolean
) {
    // Runs before any flags are computed or effects are restored.
    arEffectHandler.prepareData()
    // No flags are posted while effect restoration is in progress.
    if (!isEffectRestorationInProgress.get()) {
        // postValue keeps only the latest value; hasCaptions is false whenever auto-cut captions
        // exist.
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
    if (needRestoreEffects) {
        restoreEffects()
    }
    // Playback is left alone while the music library is open.
    if (!isMusicLibraryOpened) {
        restorePlayback(restartPlayback)
    }
}
