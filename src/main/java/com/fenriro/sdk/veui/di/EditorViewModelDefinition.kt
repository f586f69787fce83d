/*
 * Assembles an EditorViewModel from the Koin scope through a constructor that takes thirty-four
 * positional arguments. Eighteen are first bound to typed locals and passed by name. The other
 * sixteen are resolved inline, left to right, after all the locals. For each unqualified inline
 * lookup, Kotlin infers the type from the parameter at that position, while named qualifiers
 * choose specific definitions. A single missing definition makes the whole construction throw.
 */
package com.fenriro.sdk.veui.di

import android.content.Context
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext

internal object EditorViewModelDefinition : Function2<Scope, ParametersHolder, EditorViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): EditorViewModel {
        // Dependencies are resolved in this order before the constructor arguments are laid out
        val context: Context = scope.androidContext()
        val effectHandler: EditorAREffectHandler = scope.get()
        val sessionHelper: EditorSessionHelper = scope.get()
        val stickerLoader: StickerLoader = scope.get()
        val editorConfig: EditorConfig = scope.get()
        val editorEffects: EditorEffects = scope.get()
        val stickerKeyProvider: StickerKeyProvider = scope.get()
        // Resolved eighth, counting the context, but passed fifth, between stickerLoader and
        // editorConfig, so moving this local does not change its constructor position.
        val maskRendererFactory: IMaskRendererFactory = scope.get()
        val typefaceProvider: TextOnVideoTypefaceProvider = scope.get()
        val mediaSizeResolver: MediaSizeResolver = scope.get()
        val videoPlayerProvider: VideoPlayerProvider = scope.get()
        val objectEffectEditorFeatureProvider: ObjectEffectEditorFeatureProvider = scope.get()
        val effectsRepository: EffectsRepository = scope.get()
        val exportParamsHolder: ExportParamsHolder = scope.get()
        val draftManager: DraftManager = scope.get()
        val confirmationDialogProvider: ConfirmationDialogProvider = scope.get()
        val colorGenerator: ColorGenerator = scope.get()
        // Resolved last among the locals, yet passed eleventh, directly after mediaSizeResolver.
        val mediaResolutionProvider: MediaResolutionProvider = scope.get()
        // Argument order here decides the bindings. The unqualified inline get calls carry no type
        // in the source, so swapping two of them, or inserting a constructor parameter, rebinds
        // them to whatever type the new position declares, and resolution throws if the scope
        // lacks that type. The five named lookups (editorVideoScaleType, editorBackDialog,
        // autoCutConfigured, audioDurationFormatter, recommendedSoundsMusicTrackProvider) must
        // keep names that match their registered qualifiers.
        return EditorViewModel(
            context,
            effectHandler,
            sessionHelper,
            stickerLoader,
            maskRendererFactory,
            editorConfig,
            editorEffects,
            stickerKeyProvider,
            typefaceProvider,
            mediaSizeResolver,
            mediaResolutionProvider,
            videoPlayerProvider,
            objectEffectEditorFeatureProvider,
            effectsRepository,
            exportParamsHolder,
            draftManager,
            confirmationDialogProvider,
            colorGenerator,
            scope.get(),
            scope.get(named("editorVideoScaleType")),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(named("editorBackDialog")),
            scope.get(),
            scope.get(),
            scope.get(named("autoCutConfigured")),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(named("audioDurationFormatter")),
            scope.get(named("recommendedSoundsMusicTrackProvider")),
            scope.get()
        )
    }
}
