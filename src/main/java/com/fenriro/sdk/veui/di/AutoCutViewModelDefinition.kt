/*
 * Builds an AutoCutViewModel from the Koin scope, in the shape of a Koin definition that takes a
 * Scope and a ParametersHolder. Each constructor argument is looked up from the scope by type. The
 * constructor is positional, so the order of the get calls must match its parameter list. Koin
 * throws if any requested type has no definition.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.ui.autocut.AutoCutViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidApplication

internal object AutoCutViewModelDefinition : Function2<Scope, ParametersHolder, AutoCutViewModel> {
    /**
     * androidApplication() needs an Application registered with Koin at startup and fails
     * otherwise.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = AutoCutViewModel(
        scope.androidApplication(),
        scope.get<VideoPlayerProvider>(),
        scope.get<MediaResolutionProvider>(),
        scope.get<MediaSizeResolver>(),
        scope.get<EffectsRepository>(),
        scope.get<AutoCutThemesRepository>(),
        scope.get<EditorSessionHelper>(),
        scope.get<AspectRatioProvider>(),
        scope.get<EditorSessionHelper>(),
        scope.get<EditorEffects>(),
        scope.get<ConfirmationDialogProvider>()
    )
}
