/*
 * Waits for a LiveData value that differs from oldValue. On the first such value, it sets the
 * shared flag, detaches itself and calls onResourcesReady. The flag tells ResourcesRunnable that
 * the wait has already ended.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref

class ResourcesObserver(
    private val oldValue: Any?,
    private val isChanged: Ref.BooleanRef,
    private val liveData: LiveData<Any>,
    private val onResourcesReady: () -> Unit
) : Observer<Any> {
    override fun onChanged(value: Any) {
        if (value != oldValue) {
            isChanged.element = true
            // Removing itself before the callback stops later values from firing onResourcesReady
            // again.
            liveData.removeObserver(this)
            onResourcesReady()
        }
    }
}
