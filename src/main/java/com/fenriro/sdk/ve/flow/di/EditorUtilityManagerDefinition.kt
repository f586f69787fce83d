/*
 * Koin definition that binds EditorUtilityManager to EmptyUtilityManager, so each invoke gives the
 * flow a new instance of that empty implementation.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.EmptyUtilityManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EditorUtilityManagerDefinition : Function2<Scope, ParametersHolder, EditorUtilityManager> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): EditorUtilityManager {
        return EmptyUtilityManager()
    }
}
