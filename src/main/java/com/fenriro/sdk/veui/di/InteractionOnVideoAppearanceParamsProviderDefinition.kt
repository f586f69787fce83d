/*
 * Creates an InteractionOnVideoAppearanceParamsProvider with no dependencies; the module registers
 * it as a single, so one instance is reused.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object InteractionOnVideoAppearanceParamsProviderDefinition :
    Function2<Scope, ParametersHolder, InteractionOnVideoAppearanceParamsProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): InteractionOnVideoAppearanceParamsProvider {
        return InteractionOnVideoAppearanceParamsProvider()
    }
}
