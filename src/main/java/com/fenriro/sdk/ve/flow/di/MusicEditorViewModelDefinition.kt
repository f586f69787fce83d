/*
 * Koin definition assembling a MusicEditorViewModel. Nearly all constructor arguments come from
 * the scope, most resolved by type and four by named qualifier, among them musicTrackProvider and
 * editorVideoScaleType. MusicEditorConfig and EditMusicPlayer are instead constructed inline, so
 * each view model built here gets its own config and player, with EditMusicPlayer fed a single
 * by-type dependency from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.android.sdk.ve.timeline.actions.ActionsProvider
import com.fenriro.android.sdk.ve.timeline.music.MusicEditorViewModel
import com.fenriro.android.sdk.ve.timeline.music.data.MusicEffectTimelineEditorAction
import com.fenriro.android.sdk.ve.timeline.musiceditor.MusicEditorConfig
import com.fenriro.android.sdk.ve.timeline.musicplayer.EditMusicPlayer
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Holds no state, so every invocation repeats the full set of scope lookups and builds a fresh
 * view model.
 */
internal object MusicEditorViewModelDefinition :
    Function2<Scope, ParametersHolder, MusicEditorViewModel> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): MusicEditorViewModel {
        // The editor's own trimmer gets the "musicTrimmerDurationFormatter" binding; the timeline
        // gets "timelineDurationFormatter". Unqualified arguments resolve by type, and a missing
        // binding fails the whole construction.
        return MusicEditorViewModel(
            context = scope.get(),
            videoPlayerProvider = scope.get(),
            maskRenderFactory = scope.get(),
            effectRepository = scope.get(),
            musicTrackProvider = scope.get(named("musicTrackProvider")),
            musicEditorConfig = MusicEditorConfig(),
            editMusicPlayer = EditMusicPlayer(scope.get()),
            musicDataExtractor = scope.get(),
            voiceRecorder = scope.get(),
            mediaSizeResolver = scope.get(),
            vibrationManager = scope.get(),
            sessionHelper = scope.get(),
            timelineDurationFormatter = scope.get(named("timelineDurationFormatter")),
            trimmerDurationFormatter = scope.get(named("musicTrimmerDurationFormatter")),
            actionsProvider = ActionsProvider {
                // The ActionsProvider lambda builds a new list of six fresh action objects each
                // time it is called, in the order AddTrack, AddVoiceRecording, Edit, Effects,
                // Delete, Volume; adding or removing an editor action means changing this list.
                listOf(
                    MusicEffectTimelineEditorAction.AddTrack(),
                    MusicEffectTimelineEditorAction.AddVoiceRecording(),
                    MusicEffectTimelineEditorAction.Edit(),
                    MusicEffectTimelineEditorAction.Effects(),
                    MusicEffectTimelineEditorAction.Delete(),
                    MusicEffectTimelineEditorAction.Volume()
                )
            },
            trackDataValidator = scope.get(),
            draftManager = scope.get(),
            equalizer = scope.get(),
            equalizerEffectsHandler = scope.get(),
            confirmationDialogProvider = scope.get(),
            mediaResolutionProvider = scope.get(),
            playerScaleType = scope.get(named("editorVideoScaleType")),
            aspectRatioProvider = scope.get(),
            audioTrackHolder = scope.get(),
            thumbAspectProvider = scope.get(),
            thumbCollectorsCache = scope.get(),
            pipVolumeParamsProvider = scope.get()
        )
    }
}
