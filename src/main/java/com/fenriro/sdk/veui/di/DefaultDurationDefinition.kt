/*
 * Koin definition function supplying the constant Long 500, independent of scope and parameters.
 */
package com.fenriro.sdk.veui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefaultDurationDefinition : Function2<Scope, ParametersHolder, Long> {
	override fun invoke(scope: Scope, definitionParameters: ParametersHolder): Long = 500L
}
