package com.fenriro.sdk.ve.flow.di

import com.fenriro.android.sdk.ve.timeline.music.MusicEditorViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object MusicEditorViewModelDefinition :
    Function2<Scope, ParametersHolder, MusicEditorViewModel> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): MusicEditorViewModel {
        // Qualifiers cross the parameter names: playbackDurationFormatter takes the
        // timelineDurationFormatter binding and timelineDurationFormatter takes
        // musicTrimmerDurationFormatter. Keep these pairings when renaming. Unqualified arguments
        // resolve by type, and a missing binding fails the whole construction.
        return MusicEditorViewModel(
            context = scope.get(),
            videoPlayerProvider = scope.get(),
            maskRendererFactory = scope.get(),
            effectsRepository = scope.get(),
            musicTrackProvider = scope.get(named("musicTrackProvider")),
            musicTrackStore = scope.get(),
            editorState = scope.get(),
            musicDataExtractor = scope.get(),
            voiceRecorder = scope.get(),
            mediaSizeResolver = scope.get(),
            vibrationManager = scope.get(),
            editorSessionHelper = scope.get(),
            playbackDurationFormatter = scope.get(named("timelineDurationFormatter")),
            timelineDurationFormatter = scope.get(named("musicTrimmerDurationFormatter")),
            timelineStore = scope.get(),
            trackDataValidator = scope.get(),
            draftManager = scope.get(),
            equalizer = scope.get(),
            playbackStore = scope.get(),
            confirmationDialogProvider = scope.get(),
            mediaResolutionProvider = scope.get(),
            videoPlayerScaleType = scope.get(named("editorVideoScaleType")),
            aspectRatioProvider = scope.get(),
            audioTrackHolder = scope.get(),
            thumbAspectProvider = scope.get(),
            thumbCollectorsCache = scope.get(),
            advancedAudioVolumeParamsProvider = scope.get()
        )
    }
}
