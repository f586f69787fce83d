/*
 * Function-typed observer that forwards each TrimmerData into the LiveData, null included.
 */
package com.fenriro.android.sdk.ve.timeline.music

import androidx.lifecycle.MediatorLiveData
import com.fenriro.android.sdk.ve.timeline.trimmer.TrimmerData

class PlaybackStateObserver(private val state: MediatorLiveData<TrimmerData>) : (TrimmerData?) -> Unit {
    fun postState(value: TrimmerData?) {
        // The LiveData value setter is used, so calls must come on the main thread.
        state.value = value
    }

    override fun invoke(value: TrimmerData?) {
        postState(value)
    }
}
