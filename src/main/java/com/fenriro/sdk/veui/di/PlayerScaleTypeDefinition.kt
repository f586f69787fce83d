package com.fenriro.sdk.veui.di

import com.fenriro.sdk.playback.PlayerScaleType
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Player scale type for VE
 */
internal object PlayerScaleTypeDefinition : Function2<Scope, DefinitionParameters, PlayerScaleType> {
    /**
     * Constant FIT_SCREEN_HEIGHT, independent of scope and parameters; another scale needs a
     * different binding.
     */
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): PlayerScaleType =
        PlayerScaleType.FIT_SCREEN_HEIGHT
}
