/*
 * Koin definition that assembles a CaptionsProcess from the scope's EditorSessionHelper and
 * CaptionsProcessor. Both must be bound in the scope before this resolves, or Koin throws.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CaptionsProcessDefinition : Function2<Scope, ParametersHolder, CaptionsProcess> {
    override fun invoke(scope: Scope, params: ParametersHolder): CaptionsProcess {
        return CaptionsProcess(
            scope.get<EditorSessionHelper>(),
            scope.get<CaptionsProcessor>(),
        )
    }
}
