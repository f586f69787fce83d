/*
 * Koin definition yielding a new ShortFormatter as DurationFormatter on each call, without
 * touching the scope or parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DurationFormatter
import formatter.ShortFormatter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ShortFormatterDefinition : Function2<Scope, ParametersHolder, DurationFormatter> {
    override fun invoke(scope: Scope, parameters: ParametersHolder):DurationFormatter {
        return ShortFormatter()
    }
}
