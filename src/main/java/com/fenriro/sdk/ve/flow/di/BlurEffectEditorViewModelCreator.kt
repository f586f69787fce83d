/*
 * Gives Koin a way to build the blur timeline editor's view model. On each invoke it takes the
 * shared editor services from the given scope, creates a fresh ObjectEditorConfig with default
 * arguments and wraps a fixed list of actions in an ActionsProvider. Two lookups use named
 * qualifiers, timelineDurationFormatter and editorVideoScaleType, and these must match the names
 * the bindings were registered under. Nothing is read from ParametersHolder, so every input comes
 * from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.android.sdk.ve.timeline.actions.ActionsProvider
import com.fenriro.android.sdk.ve.timeline.blur.BlurEffectEditorViewModel
import com.fenriro.android.sdk.ve.timeline.blur.data.BlurEffectTimelineEditorAction
import com.fenriro.android.sdk.ve.timeline.config.ObjectEditorConfig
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

/**
 * Koin factory for BlurEffectEditorViewModel. It resolves a subset of the object-effect editor's
 * dependencies, with the blur editor's limits and its actions (circle, square, delete).
 */
internal object BlurEffectEditorViewModelCreator : Function2<Scope, ParametersHolder, BlurEffectEditorViewModel> {
    /**
     * Each scope.get runs when invoke is called. If any requested type or qualifier has no
     * definition reachable from this scope, Koin throws and no view model is created.
     * ObjectEditorConfig is constructed here instead of being resolved, so a config bound in Koin
     * would not reach this view model. Changing its values means changing that constructor call.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): BlurEffectEditorViewModel = BlurEffectEditorViewModel(
            context = scope.get<Context>(Context::class, null, null),
            videoPlayerProvider = scope.get<VideoPlayerProvider>(VideoPlayerProvider::class, null, null),
            maskRenderFactory = scope.get<IMaskRendererFactory>(IMaskRendererFactory::class, null, null),
            effectsRepository = scope.get<EffectsRepository>(EffectsRepository::class, null, null),
            mediaSizeResolver = scope.get<MediaSizeResolver>(MediaSizeResolver::class, null, null),
            vibrationManager = scope.get<VibrationManager>(VibrationManager::class, null, null),
            timelineDurationFormatter = scope.get<DurationFormatter>(DurationFormatter::class, named("timelineDurationFormatter"), null),
            sessionHelper = scope.get<EditorSessionHelper>(EditorSessionHelper::class, null, null),
            mediaResolutionProvider = scope.get<MediaResolutionProvider>(MediaResolutionProvider::class, null, null),
            playerScaleType = scope.get<PlayerScaleType>(PlayerScaleType::class, named("editorVideoScaleType"), null),
            objectEditorConfig = ObjectEditorConfig(),
            confirmationDialogProvider = scope.get<ConfirmationDialogProvider>(ConfirmationDialogProvider::class, null, null),
            actionsProvider = ActionsProvider {
                // The lambda builds new action objects each time the provider is called, so no
                // action instance is shared between calls.
                listOf(BlurEffectTimelineEditorAction.AddCircle(), BlurEffectTimelineEditorAction.AddSquare(), BlurEffectTimelineEditorAction.Delete())
            },
            aspectRatioProvider = scope.get<AspectRatioProvider>(AspectRatioProvider::class, null, null),
            thumbAspectProvider = scope.get<ThumbAspectProvider>(ThumbAspectProvider::class, null, null),
            thumbCollectorsCache = scope.get<ThumbCollectorsCache>(ThumbCollectorsCache::class, null, null)
    )
}
