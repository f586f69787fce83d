/*
 * Koin definition function that supplies a new MaskEffectsComparator as the Comparator for
 * VideoEffectProvider<EffectDrawable> lists on each call, without reading any scope values.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.veui.data.MaskEffectsComparator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import java.util.Comparator

/**
 * Mask effects comparator
 */
internal object MaskEffectsComparatorDefinition :
    Function2<Scope, ParametersHolder, Comparator<VideoEffectProvider<EffectDrawable>>> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): Comparator<VideoEffectProvider<EffectDrawable>> =
        MaskEffectsComparator()
}
