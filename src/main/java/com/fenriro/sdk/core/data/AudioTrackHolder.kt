/*
 * Exposes the current track both as observable LiveData and as a settable property.
 */
package com.fenriro.sdk.core.data

import androidx.lifecycle.LiveData

interface AudioTrackHolder {
    val audioTrackData: LiveData<TrackData?>

    var audioTrack: TrackData?
}
