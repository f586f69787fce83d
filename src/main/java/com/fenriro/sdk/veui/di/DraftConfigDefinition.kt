/*
 * Koin definition function that returns the DraftConfig.ENABLED_ASK_TO_SAVE constant; it reads
 * nothing from the scope, so the result never varies.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.domain.DraftConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The default configuration of the Draft feature
 */
internal object DraftConfigDefinition : Function2<Scope, ParametersHolder, DraftConfig> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): DraftConfig =
        DraftConfig.ENABLED_ASK_TO_SAVE
}
