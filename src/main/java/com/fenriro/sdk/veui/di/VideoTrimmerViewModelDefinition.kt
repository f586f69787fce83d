/*
 * Assembles the VideoTrimmerViewModel through Koin by pulling each collaborator out of the current
 * scope and passing them positionally to its constructor. Most dependencies are resolved by type.
 * The media data provider, the timeline duration formatter, the two duration extractors and the
 * single-video Boolean flag are looked up by string qualifiers, and each qualifier must match a
 * registration elsewhere. The session provider, thumb aspect provider, thumb cache and trimmer
 * actions provider have the types produced by the other definitions shown here. If any
 * registration is missing, the lookup fails before the view model is constructed.
 */
package com.fenriro.sdk.veui.di

import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.trimmer.TrimmerActionsProvider
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * The constructor takes its arguments positionally, in an order that differs from the resolution
 * order above. For example, editorConfig comes second, and the dialog provider and duration
 * formatter come before the decoder factory. When adding or moving a parameter, check it against
 * the VideoTrimmerViewModel signature rather than this list. The two DurationExtractor values
 * share a type and are told apart only by their qualifiers, so swapping them would still compile.
 * The media data provider is requested with parametersOf(false), which Koin passes to that
 * definition's ParametersHolder. The ParametersHolder received here is never read.
 */
internal val VideoTrimmerViewModelDefinition: Scope.(ParametersHolder) -> VideoTrimmerViewModel =
    {
        // Dependencies are resolved in this order before the view model is built
        val context: Context = androidContext()
        val videoDecoderFactory: VideoDecoderFactory = get()
        val editorSessionHelper: EditorSessionHelper = get()
        val draftManager: DraftManager = get()
        val editorConfig: EditorConfig = get()
        val mediaSizeResolver: MediaSizeResolver = get()
        val mediaResolutionProvider: MediaResolutionProvider = get()
        val dataProvider: ContentFeatureProvider<List<Uri>, Fragment> =
            get(named("mediaDataProvider")) { parametersOf(false) }
        val confirmationDialogProvider: ConfirmationDialogProvider = get()
        val aspectsProvider: AspectsProvider = get()
        val hardwareClassProvider: HardwareClassProvider = get()
        val vibrationManager: VibrationManager = get()
        val timelineDurationFormatter: DurationFormatter = get(named("timelineDurationFormatter"))
        val sessionProvider: VideoTrimmerSessionProvider = get()
        val videoPlayerProvider: VideoPlayerProvider = get()
        val audioPlayer: AudioPlayer = get()
        val audioDurationExtractor: DurationExtractor = get(named("audioDurationExtractor"))
        val videoDurationExtractor: DurationExtractor = get(named("videoDurationExtractor"))
        val singleVideoMode: Boolean = get(named("videoEditorSingleVideoMode"))
        val thumbAspectProvider: ThumbAspectProvider = get()
        val thumbCollectorsCache: ThumbCollectorsCache = get()
        val trimmerActionsProvider: TrimmerActionsProvider = get()
        val editorEffects: EditorEffects = get()
        val effectsRepository: EffectsRepository = get()
        val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider = get()
        VideoTrimmerViewModel(
            context,
            editorConfig,
            confirmationDialogProvider,
            timelineDurationFormatter,
            videoDecoderFactory,
            editorSessionHelper,
            draftManager,
            mediaSizeResolver,
            mediaResolutionProvider,
            dataProvider,
            audioPlayer,
            aspectsProvider,
            hardwareClassProvider,
            vibrationManager,
            sessionProvider,
            videoPlayerProvider,
            audioDurationExtractor,
            videoDurationExtractor,
            singleVideoMode,
            thumbAspectProvider,
            thumbCollectorsCache,
            trimmerActionsProvider,
            editorEffects,
            effectsRepository,
            advancedAudioVolumeParamsProvider
        )
    }
