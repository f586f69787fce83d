/*
 * Creates an EditorStickersViewModel from an unqualified dependency, inferred from the first
 * parameter type, and from the value registered under the name taskDelayMs.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.sticker.EditorStickersViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object EditorStickersViewModelDefinition : Function2<Scope, ParametersHolder, EditorStickersViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder) = EditorStickersViewModel(
        scope.get(),
        scope.get(named("taskDelayMs"))
    )
}
