/*
 * Resolves the dependencies of a CoverImageViewModel from the Koin scope into typed locals, then
 * passes them positionally to its constructor. The locals are resolved in one order and passed in
 * another. The constructor call, not the order of the declarations, decides which parameter
 * receives which value.
 */
package com.fenriro.sdk.veui.di

import android.content.Context
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.ui.cover.CoverImageViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext

internal object CoverImageViewModelDefinition : Function2<Scope, ParametersHolder, CoverImageViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): CoverImageViewModel {
        // Dependencies are resolved in this order before the constructor arguments are laid out
        val context: Context = scope.androidContext()
        val sessionHelper: EditorSessionHelper = scope.get()
        val exportParamsHolder: ExportParamsHolder = scope.get()
        // The named qualifier selects the MediaDataGalleryValidator registered as
        // imageDataValidator rather than an unqualified definition of that type.
        val imageDataValidator: MediaDataGalleryValidator = scope.get(named("imageDataValidator"))
        // Resolved before videoPlayerProvider but passed after it, as the seventh argument.
        val actionHandler: ActionHandler = scope.get()
        val videoPlayerProvider: VideoPlayerProvider = scope.get()
        val thumbCollectorsCache: ThumbCollectorsCache = scope.get()
        // Resolved last but passed second, right after the context.
        val editorConfig: EditorConfig = scope.get()
        return CoverImageViewModel(
            context,
            editorConfig,
            sessionHelper,
            exportParamsHolder,
            imageDataValidator,
            videoPlayerProvider,
            actionHandler,
            thumbCollectorsCache
        )
    }
}
