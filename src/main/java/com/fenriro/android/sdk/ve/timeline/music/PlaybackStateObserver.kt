package com.fenriro.android.sdk.ve.timeline.music

import androidx.lifecycle.MediatorLiveData
import volume.VolumeState

class PlaybackStateObserver(private val state: MediatorLiveData<VolumeState>) : (VolumeState?) -> Unit {
    /**
     * Assigns the value directly, so calls must come from the main thread.
     */
    fun postState(value: VolumeState?) {
        state.value = value
    }

    override fun invoke(value: VolumeState?) {
        postState(value)
    }
}
