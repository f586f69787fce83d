package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.DefaultExternalDraftInterceptor
import com.fenriro.sdk.ve.flow.ExternalDraftInterceptor
import du.a_2
import org.koin.core.scope.Scope

/**
 * Returns the default interceptor; it takes no dependencies from the scope.
 */
internal object ExternalDraftInterceptorDefinition :
    Function2<Scope, a_2, ExternalDraftInterceptor> {
    override fun invoke(
        scope: Scope,
        params: a_2
    ): ExternalDraftInterceptor = DefaultExternalDraftInterceptor()

}
