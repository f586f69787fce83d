/*
 * Koin definition that returns a fresh DefaultDurationFormatter exposed as DurationFormatter on
 * every call, reading neither the scope nor the parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.DefaultDurationFormatter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefaultFormatterDefinition : Function2<Scope, ParametersHolder, DurationFormatter> {
    override fun invoke(scope: Scope, parameters: ParametersHolder):DurationFormatter {
        return DefaultDurationFormatter()
    }
}
