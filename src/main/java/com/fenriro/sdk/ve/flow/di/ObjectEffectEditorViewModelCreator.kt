package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.android.sdk.ve.timeline.ObjectEffectEditorViewModel
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsUtils
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import z1.EditorStateHolder
import z1.StickerEffectsProvider

/**
 * Koin factory for ObjectEffectEditorViewModel. Every argument is resolved from the scope with
 * get, so a single missing definition makes Koin throw here and no view model is built.
 */
internal object ObjectEffectEditorViewModelCreator : Function2<Scope, ParametersHolder, ObjectEffectEditorViewModel> {
    /**
     * The ParametersHolder is never read, so values passed with parametersOf at injection are
     * dropped. DurationFormatter and PlayerScaleType are looked up by the names
     * "timelineDurationFormatter" and "editorVideoScaleType". Those strings must match the
     * qualifiers used where the definitions are declared, or resolution fails.
     */
    override operator fun invoke(s: Scope, i: ParametersHolder): ObjectEffectEditorViewModel = ObjectEffectEditorViewModel(
        applicationContext = s.get<Context>(Context::class, null, null),
        player = s.get<VideoPlayerProvider>(VideoPlayerProvider::class, null, null),
        maskRenderedFactory = s.get<IMaskRendererFactory>(IMaskRendererFactory::class, null, null),
        effectsRepository = s.get<EffectsRepository>(EffectsRepository::class, null, null),
        editorConfig = s.get<EditorConfig>(EditorConfig::class, null, null),
        editorSessionHelper = s.get<EditorSessionHelper>(EditorSessionHelper::class, null, null),
        editorStateHolder = s.get<EditorStateHolder>(EditorStateHolder::class, null, null),
        stickerLoader = s.get<StickerLoader>(StickerLoader::class, null, null),
        mediaSizeResolver = s.get<MediaSizeResolver>(MediaSizeResolver::class, null, null),
        vibrationManager = s.get<VibrationManager>(VibrationManager::class, null, null),
        durationFormatter = s.get<DurationFormatter>(DurationFormatter::class, named("timelineDurationFormatter"), null),
        effectsProvider = s.get<StickerEffectsProvider>(StickerEffectsProvider::class, null, null),
        confirmationDialogProvider = s.get<ConfirmationDialogProvider>(ConfirmationDialogProvider::class, null, null),
        mediaResolutionProvider = s.get<MediaResolutionProvider>(MediaResolutionProvider::class, null, null),
        videoScaleType = s.get<PlayerScaleType>(PlayerScaleType::class, named("editorVideoScaleType"), null),
        aspectRatioProvider = s.get<AspectRatioProvider>(AspectRatioProvider::class, null, null),
        thumbAspectProvider = s.get<ThumbAspectProvider>(ThumbAspectProvider::class, null, null),
        thumbWindowCache = s.get<ThumbCollectorsCache>(ThumbCollectorsCache::class, null, null),
        colorsProvider = s.get<TextOnVideoColorProvider>(TextOnVideoColorProvider::class, null, null),
        typefaceProvider = s.get<TextOnVideoTypefaceProvider>(TextOnVideoTypefaceProvider::class, null, null),
        captionsProcess = s.get<CaptionsProcess>(CaptionsProcess::class, null, null),
        captionsUtils = s.get<CaptionsUtils>(CaptionsUtils::class, null, null),
        connectionManager = s.get<ConnectionManager>(ConnectionManager::class, null, null),
    )
}
