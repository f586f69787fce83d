/*
 * Koin definition that wraps the scope's ExternalSdkAnalyticsReceiver in a new
 * ExternalSdkAnalyticsDispatcher. When the receiver is bound through
 * ExternalSdkAnalyticsReceiverDefinition, the dispatcher gets the empty receiver object.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExternalSdkAnalyticsDispatcherDefinition : Function2<Scope, ParametersHolder, ExternalSdkAnalyticsDispatcher> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): ExternalSdkAnalyticsDispatcher {
        return ExternalSdkAnalyticsDispatcher(scope.get<ExternalSdkAnalyticsReceiver>())
    }
}
