package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.ve.analytics.FenriroAnalyticConverter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object InternalAnalyticsEventConverterDefinition :
    Function2<Scope, ParametersHolder, InternalSdkAnalytics.InternalAnalyticsEventConverter> {
    /**
     * Bound under the InternalSdkAnalytics converter type, so it is resolved by that type, not
     * FenriroAnalyticConverter.
     */
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): InternalSdkAnalytics.InternalAnalyticsEventConverter =
        FenriroAnalyticConverter(
            sessionSerializer = scope.get(),
            aspectsProvider = scope.get()
        )
}
