/*
 * Koin definition function that constructs an Equalizer over the FFmpeg instance resolved from the
 * scope, so FFmpeg must be resolvable.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.ve.processing.Equalizer
import com.fenriro.sdk.ve.processing.FFmpeg
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Equalizer
 */
internal object EqualizerDefinition : Function2<Scope, ParametersHolder, Equalizer> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): Equalizer = Equalizer(scope.get<FFmpeg>())
}
