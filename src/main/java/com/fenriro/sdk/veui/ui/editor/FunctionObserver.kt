package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.Observer

/**
 *  Convert function to observer for LiveData
 */

internal class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T> {

    /**
     * Every LiveData change is passed unchanged to the wrapped function.
     */
    override fun onChanged(value: T) {
        function(value)
    }
}
