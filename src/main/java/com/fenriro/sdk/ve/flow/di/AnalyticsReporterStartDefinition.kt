/*
 * Koin definition whose resolved value is the Job of a coroutine that registers a
 * FenriroAnalyticsReporter with InternalSdkAnalytics, sending through FenriroLicenseManager and
 * converting with the scope's bound converter.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.ve.flow.analytics.FenriroAnalyticsReporter
import org.koin.core.parameter.ParametersHolder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.scope.Scope

internal object AnalyticsReporterStartDefinition :
    Function2<Scope, ParametersHolder, Job> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): Job {
        // The coroutine runs in GlobalScope on the IO dispatcher, so invoke returns before the
        // reporter is added, and the returned Job is the only handle for waiting on or cancelling
        // that registration.
        return GlobalScope.launch(CoroutineDispatcherProvider.IO) {
            InternalSdkAnalytics.add(
                FenriroAnalyticsReporter(
                    sender = FenriroLicenseManager,
                    analyticConverter = scope.get()
                )
            )
        }
    }
}
