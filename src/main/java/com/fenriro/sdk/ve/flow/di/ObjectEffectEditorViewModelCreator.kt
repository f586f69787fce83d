package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.android.sdk.ve.timeline.`object`.ObjectEffectEditorViewModel
import com.fenriro.android.sdk.ve.timeline.config.ObjectEditorConfig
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
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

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
        context = s.get<Context>(Context::class, null, null),
        videoPlayerProvider = s.get<VideoPlayerProvider>(VideoPlayerProvider::class, null, null),
        maskRenderFactory = s.get<IMaskRendererFactory>(IMaskRendererFactory::class, null, null),
        effectsRepository = s.get<EffectsRepository>(EffectsRepository::class, null, null),
        objectEditorConfig = ObjectEditorConfig(),
        sessionHelper = s.get<EditorSessionHelper>(EditorSessionHelper::class, null, null),
        stickerLoader = s.get<StickerLoader>(StickerLoader::class, null, null),
        mediaSizeResolver = s.get<MediaSizeResolver>(MediaSizeResolver::class, null, null),
        vibrationManager = s.get<VibrationManager>(VibrationManager::class, null, null),
        timelineDurationFormatter = s.get<DurationFormatter>(DurationFormatter::class, named("timelineDurationFormatter"), null),
        confirmationDialogProvider = s.get<ConfirmationDialogProvider>(ConfirmationDialogProvider::class, null, null),
        mediaResolutionProvider = s.get<MediaResolutionProvider>(MediaResolutionProvider::class, null, null),
        playerScaleType = s.get<PlayerScaleType>(PlayerScaleType::class, named("editorVideoScaleType"), null),
        aspectRatioProvider = s.get<AspectRatioProvider>(AspectRatioProvider::class, null, null),
        thumbAspectProvider = s.get<ThumbAspectProvider>(ThumbAspectProvider::class, null, null),
        thumbCollectorsCache = s.get<ThumbCollectorsCache>(ThumbCollectorsCache::class, null, null),
        colorProvider = s.get<TextOnVideoColorProvider>(TextOnVideoColorProvider::class, null, null),
        typefaceProvider = s.get<TextOnVideoTypefaceProvider>(TextOnVideoTypefaceProvider::class, null, null),
        captionsProcess = s.get<CaptionsProcess>(CaptionsProcess::class, null, null),
        connectionManager = s.get<ConnectionManager>(ConnectionManager::class, null, null),
    )
}
