/*
 * Observer that removes itself from its LiveData on the first delivered value and ignores that
 * value.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

private class ObserveOnceObserver(
    private val data: LiveData<Any?>
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        data.removeObserver(this)
    }
}
