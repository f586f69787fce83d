package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.flow.R
import du.a_2
import org.koin.core.scope.Scope
import rt.b
import v1.EqualizerEffectsProvider

internal object EqualizerEffectsProviderDefinition : Function2<Scope, a_2, EqualizerEffectsProvider> {
    /**
     * The equalizer list is taken once, at creation, from b.b(scope); unselected items use the
     * normal effect background.
     */
    override fun invoke(scope: Scope, params: a_2): EqualizerEffectsProvider =
        EqualizerEffectsProvider(
            context = scope.get(),
            list = VideoEffectsHelper.takeAvailableEqualizerEffects(b.b(scope)),
            equalizerNotSelectedBg = R.drawable.bg_effect_normal_new
        )

}
