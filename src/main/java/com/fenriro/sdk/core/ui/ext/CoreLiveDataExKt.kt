/*
 * Adapts LiveData for observers: nonNull forwards only non-null values into a mediator, and
 * observeEvent unwraps Event content not yet handled.
 */
package com.fenriro.sdk.core.ui.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.fenriro.sdk.core.ui.Event

fun <T> LiveData<T>.nonNull(): NonNullMediatorLiveData<T> =
    NonNullMediatorLiveData<T>().also { result ->
        result.addSource(this) { nullableValue ->
            nullableValue?.let {
                result.value = it
            }
        }
    }

fun <T> LiveData<Event<T>>.observeEvent(owner: LifecycleOwner, onEventUnhandledContent: (T) -> Unit) {
    this.observe(owner) { event ->
        event?.contentIfNotHandled?.let { onEventUnhandledContent(it) }
    }
}
