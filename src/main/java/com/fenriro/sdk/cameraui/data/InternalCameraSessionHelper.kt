/*
 * Rebuilds the camera session from the mp4 files in the draft's camera directory and the
 * per-recording metadata in the session file, and passes saves and deletions of recordings to the
 * session serializer. Each read of currentSession or lastSession goes back to disk, deletes empty
 * mp4 files and rebuilds the session, so the result reflects the files at that moment and is not
 * cached. lastSession stacks the camera session under the trimmer and editor sessions when they
 * exist. hasEnoughSpace estimates recordable time from free storage and a bit rate for the current
 * output size.
 */
package com.fenriro.sdk.cameraui.data

import android.content.Context
import android.net.Uri
import android.os.StatFs
import android.util.Log
import androidx.core.net.toFile
import com.fenriro.sdk.cameraui.ext.buildCameraVideoRecord
import com.fenriro.sdk.cameraui.ext.checkFileEmpty
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.LastSessionProvider
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.data.SessionType
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.CoreSessionJsonSerializer
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ext.convertToJsonObject
import com.fenriro.sdk.core.ext.isFileUrl
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.ext.deleteDir
import com.fenriro.sdk.core.ui.ext.deleteIf
import java.util.Stack
import java.util.concurrent.TimeUnit
import kotlin.math.floor

class InternalCameraSessionHelper(
    private val draftManager: DraftManager,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val lastSessionProvider: LastSessionProvider,
    private val audioTrackHolder: AudioTrackHolder,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val sessionSerializer: SessionSerializer,
    private val context: Context,
    private val videoDurationExtractor: DurationExtractor,
    private val aspectRatioProvider: AspectRatioProvider
) : CameraSessionHelper {

    /**
     * Returns current session using the information regarding the recorded videos and their applied effects
     * stored in the session file
     */
    private fun getLastCameraSession(): Session {
        // The session file's JSON provides metadata such as source type, audio and PiP flags; the
        // files on disk are matched to it by name below.
        val json = lastSessionProvider.getSessionFile().convertToJsonObject()
        val recordings = CoreSessionJsonSerializer.CameraRecordings.deserializeList(json)

        // listFiles returns null when the directory is missing or unreadable, and that falls back
        // to an empty array and so to a session with no recordings.
        val videoFiles = cameraRecordingsStorage
            .listFiles()
            ?.filter {
            it.path.endsWith("mp4")
        }?.toTypedArray() ?: emptyArray()

        // deleting empty mp4 files to avoid errors when building video details
        val videos = videoFiles.deleteIf(checkFileEmpty).map { Uri.fromFile(it) }.toTypedArray()
        // sorting according to the specified template
        val sortedVideos = mediaFileNameHelper.sortInHistoricalOrder(videos)

        // A file with no matching metadata entry still gets a record with defaults: camera source,
        // audio present, no PiP, and an empty extra audio URI. Any record that comes back null is
        // dropped.
        val details = sortedVideos.mapNotNull { video ->
            val videoEntry = recordings.find { video.lastPathSegment == it.uri }

            video.buildCameraVideoRecord(
                context = context,
                extractor = videoDurationExtractor,
                type = videoEntry?.type ?: VideoSourceType.CAMERA,
                containsAudio = videoEntry?.containsAudio ?: true,
                isPipApplied = videoEntry?.pipApplied ?: false,
                additionalAudioSourceUri = videoEntry?.additionalAudioSourceUri ?: Uri.EMPTY
            )
        }
        // The audio track comes from the shared holder, not from the session file.
        return Session(
            SessionType.CAMERA,
            details.toMutableList(),
            audioTrackHolder.audioTrack
        )
    }

    /**
     * The serialized metadata is cleared first, then the camera directory is deleted; the returned
     * value reflects only the directory deletion.
     */
    override fun clearAllRecordings(): Boolean {
        Log.d(TAG, "Clear all recordings")
        sessionSerializer.clearRecordings()
        return draftManager.getStorageProvider(null).cameraDir.deleteDir()
    }

    /**
     * Only file URIs are deleted from disk, and a failed delete is only logged. The metadata entry
     * is removed either way, and the image source, when set and a file URI, is handled the same
     * way.
     */
    override fun deleteRecording(videoDetails: VideoDetails) {
        if (videoDetails.sourceUri.isFileUrl()) {
            if (!videoDetails.sourceUri.toFile().delete()) {
                Log.w(TAG, "File is not deleted")
            }
        }
        sessionSerializer.removeRecording(videoDetails.sourceUri)
        videoDetails.imageSourceUri?.takeIf { it.isFileUrl() }?.let {
            if (!it.toFile().delete()) {
                Log.w(TAG, "File is not deleted")
            }
        }
    }

    /**
     * Resolved on every access from the storage provider with a null argument.
     */
    override val cameraRecordingsStorage get() = draftManager.getStorageProvider(null).cameraDir

    override val currentSession: Session
        get() = getLastCameraSession()

    /**
     * Push order is camera, trimmer, editor, so pop returns the latest stage present, for example
     * the editor session when both extra sessions exist, and the camera session is always at the
     * bottom.
     */
    override val lastSession: Stack<Session> get() {
        val sessions = Stack<Session>()
        sessions.push(getLastCameraSession())

        lastSessionProvider.getLastTrimmerSession()?.let {
            sessions.push(it)
        }

        lastSessionProvider.getLastEditorSession()?.let {
            sessions.push(it)
        }
        return sessions
    }

    override val maxCameraVideoDuration: Long? get() = sessionSerializer.getMaxCameraVideoDuration()

    /**
     * Is there enough space to save the video of [totalDurationMs]
     */
    override fun hasEnoughSpace(totalDurationMs: Long, speed: Float): Boolean {
        // bits
        val bitsAvailable =
            StatFs(cameraRecordingsStorage.path).availableBytes.toFloat() * Byte.SIZE_BITS
        // This output size, from the optimal preview size under the current aspect ratio, together
        // with speed, sets the bit rate used below.
        val size = mediaSizeResolver.resolveSize(
            mediaResolutionProvider.provideOptimalCameraPreviewSize(),
            aspectRatioProvider.provide()
        )

        // Calculate the amount of seconds available for camera usage based on current [bitRate] taking up [AVAILABLE_DURATION_MULTIPLIER]
        // of the available storage
        val availableDurationSec =
            floor(
                (bitsAvailable / RecordingParams.getCommonBitRate(
                    size.width, size.height, speed
                )) * AVAILABLE_DURATION_MULTIPLIER
            ).toLong()

        // Example: with 2,000,000,000 free bytes (1.6e10 bits) and a bit rate of 10,000,000,
        // availableDurationSec is floor(1600 * 0.5) = 800, so totals up to 800,000 ms fit.
        return totalDurationMs <= TimeUnit.MILLISECONDS.convert(availableDurationSec, TimeUnit.SECONDS)
    }

    override fun saveMaxCameraVideoDuration(maxCameraVideoDuration: Long) {
        sessionSerializer.saveMaxCameraVideoDuration(maxCameraVideoDuration)
    }

    /**
     * Stores metadata only; deleteRecording later removes the entry by the same uri.
     */
    override fun saveRecording(
        uri: Uri,
        effects: List<String>,
        pipApplied: Boolean,
        type: VideoSourceType,
        containsAudio: Boolean,
        additionalAudioSourceUri: Uri
    ) {
        sessionSerializer.saveRecording(
            uri,
            effects,
            pipApplied,
            type,
            containsAudio,
            additionalAudioSourceUri
        )
    }

    companion object {
        /**
         * Share of the available storage allowed for the camera recordings
         */
        private const val AVAILABLE_DURATION_MULTIPLIER = 0.5f
        private const val TAG = "CameraSessionHelper"
    }
}
