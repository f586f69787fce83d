/*
 * Fallback paired with ResourcesObserver: if the shared flag is still false when it runs, it
 * detaches that observer and calls onResourcesReady itself.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.LiveData
import kotlin.jvm.internal.Ref

class ResourcesRunnable(
    private val isChanged: Ref.BooleanRef,
    private val liveData: LiveData<Any>,
    private val observer: ResourcesObserver,
    private val onResourcesReady: () -> Unit
) : Runnable {
    override fun run() {
        // value never changed: stop waiting and continue anyway
        if (!isChanged.element) {
            liveData.removeObserver(observer)
            onResourcesReady()
        }
    }
}
