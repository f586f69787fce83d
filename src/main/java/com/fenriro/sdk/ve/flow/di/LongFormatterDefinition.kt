/*
 * Koin definition yielding a new LongFormatter as DurationFormatter on each call, while the scope
 * and parameters go unused.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DurationFormatter
import formatter.LongFormatter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LongFormatterDefinition : Function2<Scope, ParametersHolder, DurationFormatter> {
    override fun invoke(scope: Scope, parameters: ParametersHolder):DurationFormatter {
        return LongFormatter()
    }
}
