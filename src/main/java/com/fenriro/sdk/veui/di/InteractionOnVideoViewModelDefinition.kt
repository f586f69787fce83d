package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoViewModel
import du.ParametersHolder
import eu.named
import gu.Scope

internal object InteractionOnVideoViewModelDefinition : Function2<Scope, ParametersHolder, InteractionOnVideoViewModel> {
    /**
     * This uses the same taskDelayMs binding as the stickers view model, so changing it affects
     * both.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = InteractionOnVideoViewModel(
        scope.get(),
        scope.get(named("taskDelayMs"))
    )
}
