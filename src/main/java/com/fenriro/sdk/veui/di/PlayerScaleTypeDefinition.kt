/*
 * Koin definition function that always yields PlayerScaleType.FIT_SCREEN_HEIGHT, independent of
 * the scope and of any parameters passed at resolution time.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.playback.PlayerScaleType
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Player scale type for VE
 */
internal object PlayerScaleTypeDefinition : Function2<Scope, ParametersHolder, PlayerScaleType> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): PlayerScaleType =
        PlayerScaleType.FIT_SCREEN_HEIGHT
}
