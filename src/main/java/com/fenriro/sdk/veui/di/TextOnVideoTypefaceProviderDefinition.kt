/*
 * Builds a MainTextOnVideoTypefaceProvider from a context resolved in the scope. The call to
 * koin.get() takes its type from the constructor parameter, so that type must be registered.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.textonvideo.MainTextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TextOnVideoTypefaceProviderDefinition :
    Function2<Scope, ParametersHolder, TextOnVideoTypefaceProvider> {
    override fun invoke(koin: Scope, parameters: ParametersHolder): TextOnVideoTypefaceProvider {
        return MainTextOnVideoTypefaceProvider(
            context = koin.get()
        )
    }
}
