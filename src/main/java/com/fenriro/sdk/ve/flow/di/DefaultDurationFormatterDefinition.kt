/*
 * Koin definition returning a new DefaultDurationFormatter, typed as DurationFormatter, on each
 * call; it makes no scope lookups and ignores its parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DefaultDurationFormatter
import com.fenriro.sdk.core.data.DurationFormatter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefaultDurationFormatterDefinition : Function2<Scope, ParametersHolder, DurationFormatter> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): DurationFormatter {
        return DefaultDurationFormatter()
    }
}
