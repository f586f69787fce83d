/*
 * Koin definition returning a VideoTimeIntervalFormatter as DurationFormatter, constructed with
 * the Koin Android context, which must be registered for resolution to succeed.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.domain.VideoTimeIntervalFormatter
import com.fenriro.sdk.core.data.DurationFormatter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VideoTimeIntervalFormatterDefinition : Function2<Scope, ParametersHolder, DurationFormatter> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): DurationFormatter {
        return VideoTimeIntervalFormatter(scope.androidContext())
    }
}
