/*
 * Koin definition that fixes the session export format to ZIP. This sends
 * SessionExportManagerDefinition into its zip branch whenever this binding is the one resolved.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.session.serializer.SessionExportManagerType
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SessionExportManagerTypeDefinition : Function2<Scope, ParametersHolder, SessionExportManagerType> {
    override fun invoke(scope: Scope, params: ParametersHolder): SessionExportManagerType {
        return SessionExportManagerType.ZIP
    }
}
