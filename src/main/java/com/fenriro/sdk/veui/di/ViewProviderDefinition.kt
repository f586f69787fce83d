/*
 * Koin definition function returning a new LottieThumbLoadingViewProvider as the ViewProvider; it
 * needs nothing from the scope and ignores definition parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.ViewProvider
import com.fenriro.sdk.veui.ui.trimmer.LottieThumbLoadingViewProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Lottie view provider
 */
internal object ViewProviderDefinition : Function2<Scope, ParametersHolder, ViewProvider> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): ViewProvider = LottieThumbLoadingViewProvider()
}
