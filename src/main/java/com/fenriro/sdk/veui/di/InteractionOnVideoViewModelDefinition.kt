/*
 * Creates an InteractionOnVideoViewModel from an unqualified dependency and the value named
 * taskDelayMs, the same qualifier that the sticker view model's definition requests.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object InteractionOnVideoViewModelDefinition : Function2<Scope, ParametersHolder, InteractionOnVideoViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder) = InteractionOnVideoViewModel(
        scope.get(),
        scope.get(named("taskDelayMs"))
    )
}
