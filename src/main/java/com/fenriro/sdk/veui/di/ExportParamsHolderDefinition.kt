/*
 * Koin definition that constructs an ExportParamsHolder with no dependencies; the parameters
 * passed at lookup are unused.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.ExportParamsHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val ExportParamsHolderDefinition: Scope.(ParametersHolder) -> ExportParamsHolder = {
    ExportParamsHolder()
}
