/*
 * Creates a TextOnVideoColorProvider with no dependencies; the module registers it as a single, so
 * one instance is reused.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TextOnVideoColorProviderDefinition :
    Function2<Scope, ParametersHolder, TextOnVideoColorProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TextOnVideoColorProvider {
        return TextOnVideoColorProvider()
    }
}
