/*
 * Koin definition function that builds the effects repository as a VideoEditorEffectsRepository
 * around the EditorSessionHelper resolved from the same scope, which must therefore provide one.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.VideoEditorEffectsRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Effects repository
 */
internal object EffectsRepositoryDefinition : Function2<Scope, ParametersHolder, EffectsRepository> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): EffectsRepository =
        VideoEditorEffectsRepository(
            scope.get<EditorSessionHelper>()
        )
}
