package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.flow.R
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext
import com.fenriro.android.sdk.ve.timeline.musiceditor.EqualizerEffectsHandler

internal object EqualizerEffectsProviderDefinition : Function2<Scope, ParametersHolder, EqualizerEffectsHandler> {
    /**
     * The equalizer list is taken once, at creation, from scope.androidContext(); unselected items use the
     * normal effect background.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): EqualizerEffectsHandler =
        EqualizerEffectsHandler(
            context = scope.get(),
            list = VideoEffectsHelper.takeAvailableEqualizerEffects(scope.androidContext()),
            equalizerNotSelectedBg = R.drawable.bg_effect_normal_new
        )

}
