/*
 * Reads the duration and the decoded PCM samples of an audio Uri for the music domain layer.
 * Decoder failures come back as fallback values instead of exceptions.
 */
package com.fenriro.sdk.ve.flow.music

import android.content.Context
import android.net.Uri
import android.util.Log

import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.ve.media.AudioDecodeWork

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.withContext

import java.io.IOException

internal class MusicDataExtractorImpl(
    private val context: Context,
    private val audioDurationExtractor: DurationExtractor
) : MusicDataExtractor {

    private companion object {
        const val TAG = "MusicDataExtractorImpl"
    }

    /**
     * Returns zero both for a zero-length source and when the extractor rejects or cannot read the
     * Uri. In the failure case a warning is logged.
     */
    override fun extractDurationMs(uri: Uri): Long {
        return try {
            audioDurationExtractor.extractDurationMilliSec(context, uri)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "DurationExtractor exception: ${e.message}")
            0
        } catch (e: IOException) {
            Log.w(TAG, "DurationExtractor exception: ${e.message}")
            0
        }
    }

    override suspend fun extractRawData(uri: Uri, reduce: Boolean): SoundRawData? =
        withContext(Dispatchers.IO) {
            try {
                val audioRawData = if (reduce) {
                    AudioDecodeWork.decode(context, uri, AudioDecodeWork.Mode.REDUCED)
                } else {
                    AudioDecodeWork.decode(context, uri)
                }
                // A null decode result stays null. Otherwise the ShortArray is copied into a
                // List<Short>, which boxes each sample.
                audioRawData?.let {
                    SoundRawData(
                        audioRawData.sampleRate, audioRawData.channels, audioRawData.shortsArray.toList()
                    )
                }
            } catch (e: IOException) {
                Log.w(TAG, "Exception on extracting sound raw data: ${e.message}")
                null
            }
        }
}
