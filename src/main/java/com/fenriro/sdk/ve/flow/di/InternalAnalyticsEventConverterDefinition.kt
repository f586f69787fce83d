package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.ve.analytics.FenriroAnalyticConverter
import du.a_2
import org.koin.core.scope.Scope

internal object InternalAnalyticsEventConverterDefinition :
    Function2<Scope, a_2, InternalSdkAnalytics.InternalAnalyticsEventConverter> {
    /**
     * Bound under the InternalSdkAnalytics converter type, so it is resolved by that type, not
     * FenriroAnalyticConverter.
     */
    override fun invoke(
        scope: Scope,
        params: a_2
    ): InternalSdkAnalytics.InternalAnalyticsEventConverter =
        FenriroAnalyticConverter(
            sessionSerializer = scope.get(),
            aspectsProvider = scope.get()
        )
}
