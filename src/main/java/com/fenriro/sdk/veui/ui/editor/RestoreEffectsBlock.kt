/*
 * Rebuilds the editor's effects from the saved session file and applies them to the view model's
 * repository, player and helpers. It starts a delayed job that switches the waiting state to
 * loading, then marks restoration as in progress and deserializes the session. On the main
 * dispatcher it clears existing effects and rebuilds them by kind: mask video effects go to
 * maskEffectsDeserialization, while auto-cut, music, visual and object effects go to
 * effectsRepository. It then posts which kinds of effect are present and sets the waiting state to
 * EffectsLoaded.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun restoreEffectsBlock(viewModel: EditorViewModel) {
    // Cancels a waiting job left by an earlier call, so its delayed EffectsLoading update cannot
    // land during or after this restoration.
    viewModel.effectsWaitLoadingJob?.cancel()
    // Show the loading state only if restoration takes longer than 100 ms.
    viewModel.effectsWaitLoadingJob = viewModel.viewModelScope.launch(EmptyCoroutineContext) {
        // If restoration finishes within the delay, the cancel before EffectsLoaded stops this
        // job, so a 40 ms restore never shows the loading state.
        delay(100)
        viewModel._waitingState.value = EditorViewModel.WaitingState.EffectsLoading
    }

    // Stays true from here until every effect has been added to the repository below.
    viewModel.isEffectRestorationInProgress.set(true)

    val sessionParamsFile = viewModel.sessionHelper.sessionParamsFile
    // Deserialization runs in the caller's coroutine context; only the steps below move to the
    // main dispatcher.
    val serializedEffects = SessionJsonSerializer.deserializeEditorEffects(sessionParamsFile)
    viewModel.serializedEffects = serializedEffects

    // All repository, player and helper updates run on the main dispatcher.
    withContext(CoroutineDispatcherProvider.main) {
        // Clean up before restoring.
        viewModel.effectsRepository.resetEffects()
        viewModel.removeAllObjectEffects()
        viewModel.clearEffectsHistoryStack()

        viewModel.videoPlayer?.setVolume(serializedEffects.videoVolume)

        // Only the color title is posted, wrapped in an Event, and nothing is posted when the
        // session has no color.
        serializedEffects.color?.let {
            viewModel.restoredColorEffectData.postValue(Event(it.title))
        }

        // Split visual effects into 2 groups:
        // mask video effects (type 4)
        // & all other effects.
        val maskVideoEffects = serializedEffects.visualEffects.filterTo(ArrayList()) { visualEffect ->
            visualEffect.type == 4
        }

        // Mask video effects are handed over here and never reach effectsRepository.addEffects.
        viewModel.maskEffectsDeserialization.setEffects(maskVideoEffects)

        // All the other effects besides mask video ones.
        val visualEffectsNoSegmentation = serializedEffects.visualEffects.minus(maskVideoEffects.toSet())

        // Effects for which convertToTypedEffect returns null are dropped without notice.
        val visualEffects = visualEffectsNoSegmentation.mapNotNullTo(ArrayList()) { visualEffect ->
            viewModel.convertToTypedEffect(visualEffect)
        }

        val autoCuts = serializedEffects.autoCutEffects.effects.mapNotNullTo(ArrayList<VisualTimedEffect>()) { autoCutEffect ->
            viewModel.convertToVisualTimedEffect(autoCutEffect)
        }
        // Sorting by creation time rebuilds object effects in the order they were made; sortedBy
        // is stable, so equal timestamps keep their saved order.
        val objectEffects = serializedEffects.objectEffects.sortedBy { it.creationTimestampMs }.mapNotNullTo(ArrayList<VisualTimedEffect>()) { objectEffect ->
            when (objectEffect) {
                is SerializableObjectEffectParams.Text -> {
                    viewModel.restoreTextEffect(objectEffect)
                }

                is SerializableObjectEffectParams.Sticker -> {
                    viewModel.putStickerEffect(
                        objectEffect.uuid,
                        objectEffect.uri,
                        objectEffect.coordinatesParams,
                        objectEffect.title,
                        objectEffect.startOnTimelineMs,
                        objectEffect.effectDurationMs,
                        objectEffect.timelineIndex,
                        objectEffect.creationTimestampMs,
                        objectEffect.isHiRes,
                        objectEffect.hiResUrl
                    )
                }

                is SerializableObjectEffectParams.Blur -> {
                    // A blur whose mask bitmap cannot be obtained yields null and is left out of
                    // objectEffects.
                    viewModel.getBlurMaskBitmap(objectEffect)?.let { maskBitmap ->
                        viewModel.putBlurEffect(
                            parcelUuid = objectEffect.uuid,
                            maskBitmap = maskBitmap,
                            coordinatesParams = objectEffect.coordinatesParams,
                            startOnTimelineMs = objectEffect.startOnTimelineMs,
                            effectDurationMs = objectEffect.effectDurationMs,
                            timelineIndex = objectEffect.timelineIndex,
                            creationTimestampMs = objectEffect.creationTimestampMs,
                            title = objectEffect.title,
                            titleIndex = objectEffect.titleIndex,
                            type = objectEffect.type,
                            squareSize = objectEffect.squareSize
                        )
                    }
                }
            }
        }
        // Auto-cut effects go through their own repository call rather than through addEffects.
        viewModel.effectsRepository.addAutoCutEffects(autoCuts)

        // toEditorMusicEffect is resolved with the view model as an implicit receiver, and the
        // assignment replaces the repository's music effects as a whole.
        val musicEffects = with(viewModel) { serializedEffects.musicEffects.toEditorMusicEffect() }
        viewModel.effectsRepository.musicEffects = musicEffects

        // Visual effects come first, followed by object effects in creation order.
        val allEffects = visualEffects + objectEffects

        // Register effects of drawable types 3 and 1 in the action effects helper.
        allEffects.filterTo(ArrayList()) { effect ->
            effect.drawable.type == 3 || effect.drawable.type == 1
        }.forEach { effect ->
            viewModel.actionEffectsHelper?.put(effect.drawable, effect.drawable.type)
        }

        viewModel.effectsRepository.addEffects(allEffects)
        viewModel.isEffectRestorationInProgress.set(false)

        if (!viewModel.isEffectRestorationInProgress.get()) {
            // The flags are read from the repository after addEffects, so they reflect the
            // restored session; captions count only when no auto-cut effects exist.
            viewModel.appliedEffectsStateData.postValue(
                EditorViewModel.AppliedEffectsState(
                    containsColor = viewModel.effectsRepository.containsColorEffect(),
                    containsTime = viewModel.effectsRepository.containsTimeEffect(),
                    containsVisual = viewModel.effectsRepository.containsVisualEffect(),
                    containsMask = viewModel.effectsRepository.containsMaskEffect(),
                    containsMusic = viewModel.appliedMusicEffects.isNotEmpty() || viewModel.effectsRepository.videoVolumeHasChanged(),
                    containsText = viewModel.effectsRepository.containsTextEffect(),
                    containsSticker = viewModel.effectsRepository.containsStickerEffect(),
                    containsInteraction = viewModel.containsInteractionEffect(),
                    containsBlur = viewModel.effectsRepository.containsBlurEffect(),
                    containsCaptions = viewModel.effectsRepository.containsCaptionsEffect() && !viewModel.containsAutoCutEffects(),
                    containsAutoCutState = viewModel.containsAutoCutEffects(),
                    showCaptions = viewModel.canShowCaptions
                )
            )
        }

        // Stops the delayed job if it has not fired yet; if it already set EffectsLoading, the
        // next line replaces that state.
        viewModel.effectsWaitLoadingJob?.cancel()
        viewModel._waitingState.value = EditorViewModel.WaitingState.EffectsLoaded
    }
}
