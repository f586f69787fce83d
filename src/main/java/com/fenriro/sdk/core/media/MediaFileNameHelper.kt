package com.fenriro.sdk.core.media

import android.net.Uri
import android.util.Log
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MediaFileNameHelper {
    /**
     * SimpleDateFormat and the NONE lazy mode are not thread safe, so one helper must be used from
     * a single thread.
     */
    private val dateFormatter by lazy(LazyThreadSafetyMode.NONE) { SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss.SSS", Locale.US) }

    /**
     * Returns Date extracted from [videoUri]
     * @param videoUri expected that uri "last path segment" parameter is a date formatted string in
     * dateFormatter format
     *
     * Returns Date.now if date can't be parsed
     */
    private fun extractDate(videoUri: Uri): Date {
        // Strips the extension taken from the full uri string, e.g. "name.mp4" gives "name"; with
        // no dot in the uri, everything from the last dot of the segment is dropped.
        val fileName = videoUri.lastPathSegment
            ?.substringBeforeLast(".${videoUri.toString().substringAfterLast('.', "")}")

        val date: Date? =
            try {
                fileName?.run { dateFormatter.parse(this) }
            } catch (e: ParseException) {
                Log.e(TAG, "Cannot extract date from $fileName")
                null
            } catch (e: NumberFormatException) {
                Log.e(TAG, "Cannot extract date from $fileName")
                null
            }

        // Missing or unparseable names fall back to the current time, so they sort after parsed
        // ones.
        return date ?: Date()
    }

    /**
     * Returns Date extracted from [videoFile]
     * @param videoFile expected that file name is a date formatted string in
     * dateFormatter format
     *
     * Returns Date.now if date can't be parsed
     */
    private fun extractDate(videoFile: File): Date = Uri.fromFile(videoFile).let { extractDate(it) }

    /**
     * The extension match is case-sensitive, so "clip.MP4" is dropped.
     */
    fun filterMp4Files(videoFiles: Array<File>): List<File> =
        videoFiles
            .filter {
                it.extension == DEFAULT_VIDEO_FORMAT
            }

    fun generateExportName(): String = "export_${dateFormatter.format(Date())}"

    fun generateExportSoundtrackFileName(): String = "export_${dateFormatter.format(Date())}.$DEFAULT_SOUND_FORMAT"

    /**
     * Equal hash codes give the same name, so equal sources map to one file.
     */
    fun generateHashName(hashSource: Any): String = "${hashSource.hashCode()}.${DEFAULT_VIDEO_FORMAT}"

    fun generatePublishName(): String = "fenriro_video_${dateFormatter.format(Date())}"

    fun generateTimestampName(): String = dateFormatter.format(Date())

    fun generateVoiceRecordName(): String =
        "${VOICE_RECORD_PREFIX}_${dateFormatter.format(Date())}.wav"

    /**
     * Returns uri list sorted by date in the their names
     * @param videoFiles array of uri which contains date in last path segment
     */
    fun sortInHistoricalOrder(videoFiles: Array<Uri>) =
        videoFiles
            .map { it to extractDate(it) }
            .sortedWith { video1, video2 ->
                compareValues(
                    video1.second,
                    video2.second
                )
            }
            .map { it.first }

    /**
     * Returns files list sorted by date in the their names
     * @param videoFiles array of files which names contains date
     */
    fun sortInHistoricalOrder(videoFiles: Array<File>): List<File> =
        videoFiles
            .filter { it.extension == DEFAULT_VIDEO_FORMAT }
            .map { it to extractDate(it) }
            .sortedWith { video1, video2 -> compareValues(video1.second, video2.second) }
            .map { it.first }

    companion object {
        const val VOICE_RECORD_PREFIX = "voice_record"
        const val DEFAULT_VIDEO_FORMAT = "mp4"
        const val DEFAULT_SOUND_FORMAT = "m4a"
        const val DEFAULT_IMAGE_FORMAT = "png"
        private const val TAG = "MediaFileNameHelper"

        fun convertVideoUriToImageFile(videoUri: Uri, imageFormat: String): File {
            // Only a trailing ".mp4" extension in the uri text is replaced, e.g. "clip.mp4" with
            // "png" becomes "clip.png".
            val newUri = videoUri.toString().let {
                if (it.endsWith(".$DEFAULT_VIDEO_FORMAT")) it.removeSuffix(DEFAULT_VIDEO_FORMAT) + imageFormat else it
            }
            // A uri without a path yields File("").
            return File(Uri.parse(newUri).path ?: "")
        }
    }
}
