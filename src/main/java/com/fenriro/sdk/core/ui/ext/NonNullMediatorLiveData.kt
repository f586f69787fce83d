/*
 * Extends MediatorLiveData with an observe overload that takes a plain lambda and wraps it into an
 * Observer bound to the owner.
 */
package com.fenriro.sdk.core.ui.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData

class NonNullMediatorLiveData<T> : MediatorLiveData<T>() {

    fun observe(owner: LifecycleOwner, observer: (T) -> Unit) {
        super.observe(owner, { observer.invoke(it) })
    }
}
