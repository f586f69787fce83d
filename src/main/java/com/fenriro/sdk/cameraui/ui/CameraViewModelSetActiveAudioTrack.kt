/*
 * Stores the given audio track, or null to clear it, in the view model's audio track holder.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.data.TrackData

internal fun CameraViewModel.setActiveAudioTrackCoroutine(track: TrackData?) {
    audioTrackHolder.audioTrack = track
}
