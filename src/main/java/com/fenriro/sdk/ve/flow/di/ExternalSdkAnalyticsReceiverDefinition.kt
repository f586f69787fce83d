/*
 * Koin definition that binds ExternalSdkAnalyticsReceiver to EmptyExternalSdkAnalyticsReceiver.
 * Because that is a Kotlin object, every invoke returns the same single instance rather than a new
 * one.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.analytics.EmptyExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExternalSdkAnalyticsReceiverDefinition : Function2<Scope, ParametersHolder, ExternalSdkAnalyticsReceiver> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): ExternalSdkAnalyticsReceiver {
        return EmptyExternalSdkAnalyticsReceiver
    }
}
