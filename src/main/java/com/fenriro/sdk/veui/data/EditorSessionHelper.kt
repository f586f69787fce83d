/*
 * Declares the storage and session-persistence contract for the editor UI, extending
 * LastSessionProvider and SessionParamsProvider so that one object serves both. An implementation
 * owns camera, slideshow and movies storage directories, saves and clears editor and trimmer range
 * lists, and writes bitmaps, GIF buffers and external files to disk, handing back Uris. It also
 * persists caption language and location. No behaviour is defined here; the semantics of each
 * method come from the implementing class.
 */
package com.fenriro.sdk.veui.data

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.data.LastSessionProvider
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.data.transitions.TransitionData
import java.io.File
import java.nio.ByteBuffer

interface EditorSessionHelper : LastSessionProvider, SessionParamsProvider {
    /**
     * Each clear method reports its outcome as a Boolean; what true means is left to the
     * implementation.
     */
    fun clearAll(): Boolean
    fun clearMovies(): Boolean
    fun clearCameraRecords(): Boolean
    fun clearSlideshow(): Boolean
    val cameraStorage: File
    val slideshowStorage: File
    val moviesStorage: File
    fun setAspectSettings(aspectSettings: AspectSettings?)
    fun getAspectSettings(): AspectSettings?
    fun setEntryPoint(entryPoint: EntryPoint)
    fun getEntryPoint(): EntryPoint?
    fun saveCoverPicture(bitmap: Bitmap): Uri
    /**
     * Checks whether there is enough space for a video of [totalDurationMs] played at [speed]
     */
    fun hasEnoughSpace(totalDurationMs: Long, speed: Float = 1f): Boolean
    fun deserializeCaptionsLanguage(): CaptionsLanguage

    fun saveExternalFile(
        uri: Uri,
        targetDir: File,
        contentResolver: ContentResolver
    ): Uri

    /**
     * Editor and trimmer sessions are stored and cleared separately, and only the trimmer variant
     * also takes the transitions between ranges.
     */
    fun saveEditorSession(ranges: List<VideoRecordRange>)
    fun saveTrimmerSession(ranges: List<VideoRecordRange>, transitions: List<TransitionData>)
    fun clearEditorSession()
    fun clearTrimmerSession()
    fun buildEditorMusicEffect(
        trackData: TrackData,
        startOffsetMs: Long,
        startOffsetMsOnSource: Long,
        durationMs: Long,
        trackOffset: Long,
    ): MusicEffect

    /**
     * Saves the [videoRange] into storage
     */
    fun saveVideo(videoRange: VideoRecordRange): VideoRecordRange

    fun getTextBitmap(uri: Uri): Bitmap

    fun saveTextBitmap(uuid: ParcelUuid, bitmap: Bitmap, overwrite: Boolean): Uri

    fun getBlurMaskBitmap(uri: Uri): Bitmap

    fun saveBlurMaskBitmap(uuid: ParcelUuid, bitmap: Bitmap, overwrite: Boolean): Uri

    fun saveGif(id: String, buffer: ByteBuffer): Uri

    fun clearFiles(predicate: (File) -> Boolean)

    fun saveCaptionsLanguage(language: CaptionsLanguage)

    fun saveCaptionsLocation(localePath: String)

    fun getCaptionsLocation(): String?

    fun generateTimestampFileName(): String

    fun generateHashcodeFileName(hashCodeProducer: Any): String
}
