/*
 * Resolves the EditorViewModel through Koin into the view model store of an owner chosen by a
 * lambda. The creation extras come from an optional producer or the fragment's defaults, and the
 * dependencies come from the fragment's Koin scope.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class EditorViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: ParametersDefinition?
) : () -> EditorViewModel {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): EditorViewModel {
        // The owner lambda runs on every invoke, so the store is picked at resolution time, not at
        // construction.
        val viewModelStore = owner.invoke().viewModelStore
        // A supplied producer wins; without one the fragment's default creation extras are used.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        return resolveViewModel(
            EditorViewModel::class,
            viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters
        )
    }
}
