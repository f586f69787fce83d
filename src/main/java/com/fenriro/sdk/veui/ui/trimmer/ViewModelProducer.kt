/*
 * Resolves the fragment's VideoTrimmerViewModel through Koin. It takes the ViewModelStore from the
 * owner producer, the creation extras from extrasProducer or the fragment defaults, and the Koin
 * scope from the fragment.
 */
package com.fenriro.sdk.veui.ui.trimmer

import org.koin.core.annotation.KoinInternalApi
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel

@OptIn(KoinInternalApi::class)
internal class ViewModelProducer(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: Function0<ViewModelStoreOwner>,
    private val extrasProducer: Function0<CreationExtras?>?,
    private val parameters: Function0<ParametersHolder>?
) : Function0<VideoTrimmerViewModel> {
    override fun invoke(): VideoTrimmerViewModel {
        // The owner is obtained anew on every invoke rather than at construction.
        val owner = ownerProducer.invoke()
        return resolveViewModel(VideoTrimmerViewModel::class, owner.viewModelStore,
            null,
            extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras,
            qualifier,
            fragment.getKoinScope(), parameters)
    }
}
