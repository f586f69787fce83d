/*
 * Koin definition returning a HandsFreeTimelineDurationFormatter as DurationFormatter, built on
 * the scope's Android context; resolution fails if Koin was started without an Android context.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.domain.HandsFreeTimelineDurationFormatter
import com.fenriro.sdk.core.data.DurationFormatter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HandsFreeTimelineDurationFormatterDefinition :
    Function2<Scope, ParametersHolder, DurationFormatter> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): DurationFormatter {
        return HandsFreeTimelineDurationFormatter(scope.androidContext())
    }
}
