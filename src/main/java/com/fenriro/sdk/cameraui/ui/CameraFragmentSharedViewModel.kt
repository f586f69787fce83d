/*
 * Builds a ViewModel on demand: at invoke time it reads the store from the owner supplier, chooses
 * creation extras, and lets Koin create or reuse a CameraViewModel in that store through the
 * fragment's scope.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [CameraViewModel] shared through the store of the given owner.
 */
class CameraFragmentSharedViewModel(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: ParametersDefinition?,
) : Lambda<ViewModel>(0), () -> ViewModel {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): ViewModel {
        // The owner is read on every call, so the store comes from whichever owner it returns at
        // that moment.
        val viewModelStore = owner.invoke().viewModelStore
        // Without a producer, the fragment's default extras are used.
        val creationExtras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        return resolveViewModel(
            CameraViewModel::class,
            viewModelStore,
            null,
            creationExtras,
            qualifier,
            fragment.getKoinScope(),
            parameters,
        )
    }
}
