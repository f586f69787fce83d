/*
 * Persists the camera audio track through SessionSerializer and mirrors it into LiveData. Each
 * read deserialises afresh, and each write serialises first and then publishes.
 */
package com.fenriro.sdk.core.data

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams

internal class CameraAudioTrackHolder(
    private val sessionSerializer: SessionSerializer
) : AudioTrackHolder {

    override var audioTrack: TrackData?
        get() = sessionSerializer.deserializeCameraTrack()?.let {
            TrackData(
                id = it.id,
                title = it.title,
                artist = it.artist,
                localUri = it.localUri,
                fromMs = it.fromMs,
                toMs = it.toMs
            )
        }
        set(value) {
            val trackParams = sessionSerializer.deserializeCameraTrack()
            sessionSerializer.serializeCameraTrack(
                when {
                    // When id, fromMs and toMs all match, the stored params are written back
                    // unchanged, so a new localUri, title or artist is not saved, and two nulls
                    // also count as a match. Otherwise value is converted, or null is written when
                    // value is null.
                    value?.id == trackParams?.id &&
                        value?.fromMs == trackParams?.fromMs &&
                        value?.toMs == trackParams?.toMs -> trackParams
                    else -> value?.run {
                        SerializableCameraTrackParams(
                            id = id,
                            localUri = localUri,
                            title = title,
                            artist = artist,
                            fromMs = fromMs,
                            toMs = toMs
                        )
                    }
                }
            )
            setTrackImpl(value)
        }

    override val audioTrackData: LiveData<TrackData?>
        get() = _audioTrackData

    private val _audioTrackData = MutableLiveData<TrackData?>()

    /**
     * This block must stay below _audioTrackData, since initialisers run in declaration order.
     */
    init {
        setTrackImpl(audioTrack)
    }

    private fun setTrackImpl(value: TrackData?) {
        // On the main thread the value is set at once, while other threads must post it, since
        // setValue throws off the main thread.
        if (Thread.currentThread().id == Looper.getMainLooper().thread.id) {
            _audioTrackData.value = value
        } else {
            _audioTrackData.postValue(value)
        }
    }
}
