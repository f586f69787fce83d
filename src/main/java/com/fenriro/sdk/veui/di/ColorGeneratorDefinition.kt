/*
 * Supplies a StringColorGenerator as the ColorGenerator; it needs nothing from the scope or the
 * parameters, and the module registers it as a single.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.StringColorGenerator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ColorGeneratorDefinition : Function2<Scope, ParametersHolder, ColorGenerator> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ColorGenerator {
        return StringColorGenerator()
    }
}
