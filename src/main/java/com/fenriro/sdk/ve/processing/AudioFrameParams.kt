/*
 * Pairs decoded audio samples with the UUID of the worker that produced them.
 */
package com.fenriro.sdk.ve.processing

import android.os.ParcelUuid
import com.fenriro.sdk.core.media.AudioSamplesHolder

data class AudioFrameParams(
    val uuid: ParcelUuid,
    val data: AudioSamplesHolder
)
