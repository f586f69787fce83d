package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.domain.DraftConfig
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The default configuration of the Draft feature
 */
internal object DraftConfigDefinition : Function2<Scope, DefinitionParameters, DraftConfig> {
    /**
     * Constant ENABLED_ASK_TO_SAVE, independent of scope and parameters; another value needs a
     * different binding.
     */
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): DraftConfig =
        DraftConfig.ENABLED_ASK_TO_SAVE
}
