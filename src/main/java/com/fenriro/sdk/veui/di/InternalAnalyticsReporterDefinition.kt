/*
 * Supplies an InternalSdkReporter as the InternalAnalyticsReporter; the module registers it as a
 * factory, so each lookup gets a new reporter.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object InternalAnalyticsReporterDefinition :
    Function2<Scope, ParametersHolder, InternalSdkAnalytics.InternalAnalyticsReporter> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): InternalSdkAnalytics.InternalAnalyticsReporter {
        return InternalSdkAnalytics.InternalSdkReporter()
    }
}
