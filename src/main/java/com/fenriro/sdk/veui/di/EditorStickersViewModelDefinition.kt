package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.sticker.EditorStickersViewModel
import du.ParametersHolder
import eu.named
import gu.Scope

internal object EditorStickersViewModelDefinition : Function2<Scope, ParametersHolder, EditorStickersViewModel> {
    /**
     * The second argument is the binding named taskDelayMs. Its type is inferred from the
     * constructor parameter.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = EditorStickersViewModel(
        scope.get(),
        scope.get(named("taskDelayMs"))
    )
}
