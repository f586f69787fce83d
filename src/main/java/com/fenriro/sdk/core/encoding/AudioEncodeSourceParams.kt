package com.fenriro.sdk.core.encoding

import android.os.ParcelUuid

import java.util.UUID

/**
 * Object for configuring an audio source that should be used for audio encoding when recording videos.
 *
 * [id] -- unique identifier of an audio source.
 */
sealed class AudioEncodeSourceParams {
    /**
     * Has no fields of its own; instances differ only by their random id.
     */
    class BufferAudio() : AudioEncodeSourceParams()

    data class Mic(val enableEchoCanceler: Boolean) : AudioEncodeSourceParams()

    /**
     * Unique identifier that distinguishes one [AudioEncodeSourceParams] instance from another
     */
    val id: ParcelUuid = ParcelUuid(UUID.randomUUID())

    /**
     * Text name for each subtype; the when covers every subtype, so a new subtype needs its own
     * branch here.
     */
    val type: String
        get() = when (this) {
            is Mic -> "mic"
            is BufferAudio -> "buffer"
        }

    fun isMicUsed() = this is Mic
}
