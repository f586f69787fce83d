/*
 * One-shot LiveData observer that, on its first event, applies the effect whose uuid matches and
 * seeks the video to that effect's timeline start.
 */
package com.fenriro.android.sdk.ve.timeline.`object`

import android.os.ParcelUuid
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.fenriro.sdk.core.ui.Event

internal class InitialEffectObserver(
    private val data: LiveData<Event<*>>,
    private val viewModel: ObjectEffectEditorViewModel,
    private val uuid: ParcelUuid
) : Observer<Event<*>> {
    override fun onChanged(value: Event<*>) {
        // Removed first, so later events are ignored; if no effect matches, nothing else happens.
        data.removeObserver(this)

        viewModel
            .effects
            .firstOrNull { it.uuid == uuid }
            ?.let { initialEffect ->
                viewModel.applyEffect(initialEffect)
                viewModel.setVideoPosition(initialEffect.startOnTimelineMs.toInt(), true, false)
            }
    }
}
