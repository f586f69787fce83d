/*
 * Koin definition that binds ExternalDraftInterceptor to a new DefaultExternalDraftInterceptor,
 * using neither scope bindings nor resolution parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.DefaultExternalDraftInterceptor
import com.fenriro.sdk.ve.flow.ExternalDraftInterceptor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExternalDraftInterceptorDefinition :
    Function2<Scope, ParametersHolder, ExternalDraftInterceptor> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): ExternalDraftInterceptor = DefaultExternalDraftInterceptor()

}
