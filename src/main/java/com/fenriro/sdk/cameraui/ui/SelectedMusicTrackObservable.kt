/*
 * Acts as a property delegate for the selected music track. After each assignment it measures the
 * track's duration and stores it on the view model. A null track gives 0 with no error. A track
 * whose duration comes out as 0, whether it is unreadable or reports zero length, also sets a
 * damaged-file error toast event.
 */
package com.fenriro.sdk.cameraui.ui

import android.app.Application

import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.Event

import java.io.IOException

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class SelectedMusicTrackObservable(
    initialValue: TrackData?,
    private val model: CameraViewModel,
    private val application: Application
) : ObservableProperty<TrackData?>(initialValue) {
    /**
     * ObservableProperty calls this after the new value has already been stored.
     */
    override fun afterChange(property: KProperty<*>, oldValue: TrackData?, newValue: TrackData?) {
        val track = newValue
        val durationMs = if (track == null) {
            0L
        } else {
            // A file whose duration can't be read is treated as damaged
            try {
                model.audioDurationExtractor.extractDurationMilliSec(track.localUri.path.toString())
            } catch (e: IOException) {
                0L
            } catch (e: IllegalArgumentException) {
                0L
            }
        }

        if (track != null && durationMs == 0L) {
            model.errorToastData.value = Event(
                Exception(application.getString(R.string.notification_damage_music_file))
            )
        }

        // This runs on every assignment, so clearing the track or picking an unreadable one resets
        // the duration to 0.
        model.trackDurationMs = durationMs
    }
}
