/*
 * Koin definition that builds a default EditorConfig from its no-argument constructor and ignores
 * passed parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.EditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val EditorConfigDefinition: Scope.(ParametersHolder) -> EditorConfig = {
    EditorConfig()
}
