/*
 * Creates a CaptionsApiService from the scope definition qualified as
 * networkAvailabilityInterceptor, so that name, not only the type, selects the dependency.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object CaptionsApiServiceDefinition : Function2<Scope, ParametersHolder, CaptionsApiService> {
    override fun invoke(scope: Scope, params: ParametersHolder) = CaptionsApiService(
        scope.get(named("networkAvailabilityInterceptor")),
    )
}
