/*
 * Koin definition returning a HandsFreeTimerDurationFormatter typed as DurationFormatter; it
 * passes the Koin Android context, so one must be registered or resolution fails.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.domain.HandsFreeTimerDurationFormatter
import com.fenriro.sdk.core.data.DurationFormatter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HandsFreeTimerDurationFormatterDefinition : Function2<Scope, ParametersHolder, DurationFormatter> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DurationFormatter {
        return HandsFreeTimerDurationFormatter(scope.androidContext())
    }

}
