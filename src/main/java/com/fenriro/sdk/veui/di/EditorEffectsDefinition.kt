/*
 * Koin definition function that assembles the editor's effect lists. Visual effects come from a
 * named enabled-effects provider, are filtered by VideoEffectsHelper, then reordered by a named
 * order provider. Transitions are reordered only when their order provider returns a non-empty
 * order. Speed and equalizer effects are used as VideoEffectsHelper returns them. All three named
 * providers must be resolvable from the scope, or Koin throws when this definition runs.
 */
package com.fenriro.sdk.veui.di

import android.content.Context
import com.fenriro.sdk.core.data.EnabledEffectsProvider
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.ext.sortWithOrder
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Configures sort order according to Application (Host) configuration
 */
internal object EditorEffectsDefinition : Function2<Scope, ParametersHolder, EditorEffects> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): EditorEffects {
        val context: Context = scope.androidContext()
        val fxEffectsProvider: EnabledEffectsProvider = scope.get(named("fxEffectsProvider"))

        val fxEffects = VideoEffectsHelper.takeAvailableFxEffects(context, fxEffectsProvider.provide())

        val fxEffectsOrderProvider: OrderProvider = scope.get(named("fxEffectsOrderProvider"))
        // Visual effects always go through sortWithOrder, even when the order list is empty,
        // unlike transitions below.
        val sortedFxEffects = fxEffects.sortWithOrder(fxEffectsOrderProvider.provide(), SortedFxEffectsNameMapper(context))

        val transitionEffects = VideoEffectsHelper.takeAvailableTransitionEffects(context)
        val transitionEffectsOrderProvider: OrderProvider = scope.get(named("transitionEffectsOrderProvider"))
        // provide() is called twice, once for the emptiness check and once for sorting; with an
        // empty order the helper's list is kept unchanged.
        val sortedTransitionEffects = if(transitionEffectsOrderProvider.provide().isNotEmpty()) {
            transitionEffects.sortWithOrder(transitionEffectsOrderProvider.provide(), SortedTransitionsIdMapper)
        } else {
            transitionEffects
        }

        return EditorEffects(
            visual = sortedFxEffects,
            time = VideoEffectsHelper.takeAvailableSpeedEffects(context),
            equalizer = VideoEffectsHelper.takeAvailableEqualizerEffects(context),
            transitions = sortedTransitionEffects
        )
    }
}
