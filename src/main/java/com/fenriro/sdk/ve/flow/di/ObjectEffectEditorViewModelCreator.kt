/*
 * Builds the object-effect timeline editor's view model for Koin. Each invoke resolves the
 * editor's services from the scope. These include the sticker, text colour, typeface, captions and
 * connection dependencies that the blur editor's creator does not pass. Each invoke also creates a
 * fresh ObjectEditorConfig with default arguments. Unlike the blur creator, it passes no
 * actionsProvider, and it never reads the ParametersHolder.
 */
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
 * Because the object implements Function2<Scope, ParametersHolder, T>, it can be passed wherever
 * Koin expects a definition of type Scope.(ParametersHolder) -> T. Kotlin treats the two function
 * types as interchangeable.
 */
internal object ObjectEffectEditorViewModelCreator : Function2<Scope, ParametersHolder, ObjectEffectEditorViewModel> {
    /**
     * The lookups run in argument order when invoke is called. The first type or qualifier with no
     * reachable definition makes Koin throw, and the view model is not built. The named qualifiers
     * timelineDurationFormatter and editorVideoScaleType select particular DurationFormatter and
     * PlayerScaleType bindings, so they must be spelled exactly as registered. ObjectEditorConfig
     * is constructed in place, so Koin cannot swap its values, and this creator and the blur
     * creator each build their own instance.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): ObjectEffectEditorViewModel = ObjectEffectEditorViewModel(
        context = scope.get<Context>(Context::class, null, null),
        videoPlayerProvider = scope.get<VideoPlayerProvider>(VideoPlayerProvider::class, null, null),
        maskRenderFactory = scope.get<IMaskRendererFactory>(IMaskRendererFactory::class, null, null),
        effectsRepository = scope.get<EffectsRepository>(EffectsRepository::class, null, null),
        objectEditorConfig = ObjectEditorConfig(),
        sessionHelper = scope.get<EditorSessionHelper>(EditorSessionHelper::class, null, null),
        stickerLoader = scope.get<StickerLoader>(StickerLoader::class, null, null),
        mediaSizeResolver = scope.get<MediaSizeResolver>(MediaSizeResolver::class, null, null),
        vibrationManager = scope.get<VibrationManager>(VibrationManager::class, null, null),
        timelineDurationFormatter = scope.get<DurationFormatter>(DurationFormatter::class, named("timelineDurationFormatter"), null),
        confirmationDialogProvider = scope.get<ConfirmationDialogProvider>(ConfirmationDialogProvider::class, null, null),
        mediaResolutionProvider = scope.get<MediaResolutionProvider>(MediaResolutionProvider::class, null, null),
        playerScaleType = scope.get<PlayerScaleType>(PlayerScaleType::class, named("editorVideoScaleType"), null),
        aspectRatioProvider = scope.get<AspectRatioProvider>(AspectRatioProvider::class, null, null),
        thumbAspectProvider = scope.get<ThumbAspectProvider>(ThumbAspectProvider::class, null, null),
        thumbCollectorsCache = scope.get<ThumbCollectorsCache>(ThumbCollectorsCache::class, null, null),
        colorProvider = scope.get<TextOnVideoColorProvider>(TextOnVideoColorProvider::class, null, null),
        typefaceProvider = scope.get<TextOnVideoTypefaceProvider>(TextOnVideoTypefaceProvider::class, null, null),
        captionsProcess = scope.get<CaptionsProcess>(CaptionsProcess::class, null, null),
        connectionManager = scope.get<ConnectionManager>(ConnectionManager::class, null, null),
    )
}
