package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.android.sdk.ve.timeline.blur.BlurEffectEditorViewModel
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import p1.BlurOptionsProvider
import z1.EditorStateHolder

/**
 * Koin factory for BlurEffectEditorViewModel. It resolves a subset of the object-effect editor's
 * dependencies, plus BlurOptionsProvider, which is built by BlurOptionsProviderCreator.
 */
internal object BlurEffectEditorViewModelCreator : Function2<Scope, ParametersHolder, BlurEffectEditorViewModel> {
    /**
     * The ParametersHolder is ignored. It uses the same "timelineDurationFormatter" and
     * "editorVideoScaleType" qualifiers as ObjectEffectEditorViewModelCreator, so renaming either
     * qualifier affects both editors.
     */
    override operator fun invoke(s: Scope, i: ParametersHolder): BlurEffectEditorViewModel = BlurEffectEditorViewModel(
            applicationContext = s.get<Context>(Context::class, null, null),
            player = s.get<VideoPlayerProvider>(VideoPlayerProvider::class, null, null),
            maskRenderedFactory = s.get<IMaskRendererFactory>(IMaskRendererFactory::class, null, null),
            effectsRepository = s.get<EffectsRepository>(EffectsRepository::class, null, null),
            mediaSizeResolver = s.get<MediaSizeResolver>(MediaSizeResolver::class, null, null),
            vibrationManager = s.get<VibrationManager>(VibrationManager::class, null, null),
            durationFormatter = s.get<DurationFormatter>(DurationFormatter::class, named("timelineDurationFormatter"), null),
            editorSessionHelper = s.get<EditorSessionHelper>(EditorSessionHelper::class, null, null),
            mediaResolutionProvider = s.get<MediaResolutionProvider>(MediaResolutionProvider::class, null, null),
            videoScaleType = s.get<PlayerScaleType>(PlayerScaleType::class, named("editorVideoScaleType"), null),
            editorStateHolder= s.get<EditorStateHolder>(EditorStateHolder::class, null, null),
            confirmationDialogProvider = s.get<ConfirmationDialogProvider>(ConfirmationDialogProvider::class, null, null),
            blurOptionsProvider= s.get<BlurOptionsProvider>(BlurOptionsProvider::class, null, null),
            aspectRatioProvider = s.get<AspectRatioProvider>(AspectRatioProvider::class, null, null),
            thumbAspectProvider = s.get<ThumbAspectProvider>(ThumbAspectProvider::class, null, null),
            thumbWindowCache = s.get<ThumbCollectorsCache>(ThumbCollectorsCache::class, null, null)
    )
}
