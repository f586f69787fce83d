/*
 * Produces EqualizerEffects by asking VideoEffectsHelper for the equalizer effects available with
 * the Android context and passing that result to EqualizerEffectsFactory.create.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import v1.EqualizerEffects
import v1.EqualizerEffectsFactory

internal object EqualizerEffectsCreator : Function2<Scope, ParametersHolder, EqualizerEffects> {
    /**
     * androidContext() throws unless the Koin application registered a context.
     */
    override operator fun invoke(
        scope: Scope,
        i: ParametersHolder
    ): EqualizerEffects = EqualizerEffectsFactory.create(
        VideoEffectsHelper.takeAvailableEqualizerEffects(
            scope.androidContext()
        )
    )
}
