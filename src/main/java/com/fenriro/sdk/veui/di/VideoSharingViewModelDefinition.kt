/*
 * Creates a VideoSharingViewModel from one scope lookup, whose type is inferred from the sole
 * constructor parameter.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.sharing.VideoSharingViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VideoSharingViewModelDefinition : Function2<Scope, ParametersHolder, VideoSharingViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder) = VideoSharingViewModel(
        scope.get()
    )
}
