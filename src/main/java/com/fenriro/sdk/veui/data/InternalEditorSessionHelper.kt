/*
 * Keeps the video editor's session state on disk: a session.txt file in the movies folder holds
 * the editor, trimmer, camera recordings, aspect, entry point, music track and captions data, all
 * read and written through SessionJsonSerializer. Every such read or write goes through the
 * sessionParamsFile getter, which creates the movies folder and the file on demand, so the call
 * order never has to set them up first. Other methods copy videos and external files into storage,
 * save bitmaps and GIFs, delete session, camera, movies or slideshow folders, and check free
 * space. The music builder can write a looped WAV copy of a track into the session folder.
 */
package com.fenriro.sdk.veui.data

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import android.os.StatFs
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.annotation.WorkerThread
import androidx.core.net.toFile
import androidx.core.net.toUri
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.SessionInitializationException
import com.fenriro.sdk.core.data.SessionType
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.UriHelper
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.SerializableCameraRecording
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.getMimeTypeByMetadataRetriever
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.core.ui.ext.deleteDir
import com.fenriro.sdk.core.ui.ext.editorDebugMessage
import com.fenriro.sdk.ve.data.ObjectToFileManager
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.domain.RepeatedAudioMaker
import com.fenriro.sdk.veui.domain.SerializableVideoParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import kotlin.math.floor

/**
 * The audio track holder is Lazy, so it is only resolved when a stored session is turned back into
 * a Session.
 */
internal class InternalEditorSessionHelper(
    private val storageProviderFactory: StorageProviderFactory,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val objectToFileManager: ObjectToFileManager,
    private val imageLoader: ImageLoader,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val audioTrackHolder: Lazy<AudioTrackHolder>,
    private val uriHelper: UriHelper,
    private val context: Context,
    private val musicDataExtractor: MusicDataExtractor,
    private val musicPlaybackParams: MusicPlaybackParams,
    private val repeatedAudioMaker: RepeatedAudioMaker,
    private val draftManager: DraftManager,
    private val aspectRatioProvider: AspectRatioProvider
) : EditorSessionHelper {

    companion object {
        private const val TAG = "EditorSessionHelper"
        private const val COVER_BITMAP_FILE = "cover_picture_bitmap"
        /**
         * Used as the extension for looped audio files, which are named by timestamp and placed in
         * the session folder.
         */
        private const val REPEATED_AUDIO_EXTENSION = "wav"

        // only this share of the free space is counted as available
        private const val AVAILABLE_DURATION_MULTIPLIER = 0.5f
    }

    /**
     * Builds a music effect that covers durationMs, looping the track into a new file when
     * playback must wrap. Example: a 30000 ms track with trackOffset 70000 gives a playing offset
     * of 10000; with durationMs 45000 that is (45000 + 10000) / 30000 ≈ 1.83 cycles, which is
     * above 1.0, so a looped file is made if looping is enabled. A zero track duration makes the
     * modulo throw ArithmeticException.
     */
    @WorkerThread
    override fun buildEditorMusicEffect(
        trackData: TrackData,
        startOffsetMs: Long,
        startOffsetMsOnSource: Long,
        durationMs: Long,
        trackOffset: Long
    ): MusicEffect {
        val trackDurationMs = musicDataExtractor.extractDurationMs(trackData.localUri)
        val playingTrackOffsetMs = trackOffset % trackDurationMs
        val requiredPerNumberOfSongCycles = (durationMs + playingTrackOffsetMs).toDouble() / trackDurationMs.toDouble()

        val trackUri = if (musicPlaybackParams.shouldLoopPlayback && requiredPerNumberOfSongCycles > 1.0) {
            // Only whether a MIME type could be found matters here; with none, the original local
            // uri is kept.
            val trackExtension = trackData.localUri.getMimeTypeByMetadataRetriever(context)

            if (!trackExtension.isNullOrEmpty()) {
                val file = File(draftManager.getStorageProvider().sessionDir, "${mediaFileNameHelper.generateTimestampName()}.$REPEATED_AUDIO_EXTENSION")
                // toFile needs a file scheme uri; when the repeater returns null, the original
                // local uri is used.
                repeatedAudioMaker.make(trackData.localUri.toFile(), file, requiredPerNumberOfSongCycles)?.toUri() ?: trackData.localUri
            } else {
                trackData.localUri
            }
        } else {
            trackData.localUri
        }

        // Duration is measured again only when a new looped file replaced the source, so the caps
        // below use the longer length.
        val modifiedTrackDuration = if (trackUri != trackData.localUri) {
            musicDataExtractor.extractDurationMs(trackUri)
        } else {
            trackDurationMs
        }

        // Both duration arguments are capped at the real file length: 45000 ms against a 30000 ms
        // unlooped track becomes 30000. The original local uri is passed last, even when trackUri
        // points at the looped copy.
        return EditorMusicEffect(
            ParcelUuid(trackData.id),
            trackUri,
            durationMs.coerceAtMost(modifiedTrackDuration),
            startOffsetMsOnSource,
            startOffsetMs,
            1.0f,
            0,
            trackUri,
            durationMs.coerceAtMost(modifiedTrackDuration),
            null,
            FadeEffect.EMPTY,
            trackData.title,
            modifiedTrackDuration,
            null,
            MusicEffectType.CAMERA_TRACK,
            trackData.artist,
            trackData.localUri
        )
    }

    /**
     * The result reflects only the session folder deletion. clearSessionParams goes through the
     * sessionParamsFile getter, so it can create the movies folder again before deleting
     * session.txt.
     */
    override fun clearAll(): Boolean {
        Log.d(TAG, "Clear video editor session")
        val result = storageProviderFactory.getStorageProvider().sessionDir.deleteDir()
        logFileStructure()
        clearSessionParams()
        return result
    }

    /**
     * Returns the deleteDir result for the camera folder.
     */
    override fun clearCameraRecords(): Boolean = cameraStorage.deleteDir()

    /**
     * Drops the editor session while keeping the other state: everything to keep is read first,
     * then the file is deleted and the kept parts are written back. Reading after the delete would
     * find a new empty file. Captions data and volumes are not restored.
     */
    override fun clearEditorSession() {
        val musicTrack: SerializableCameraTrackParams? = getMusicTrack()
        val aspectSettings = getAspectSettings()
        val entryPoint = getEntryPoint()
        val sessionParams = sessionParamsFile
        val trimmerParams = SessionJsonSerializer.deserializeTrimmerSession(sessionParams)
        val cameraParams: List<SerializableCameraRecording> = SessionJsonSerializer.deserializeCameraRecordings(sessionParams)

        clearSessionParams()

        trimmerParams?.let {
            SessionJsonSerializer.serializeTrimmerSession(sessionParams, it)
        }
        // An empty list is not written back, so no camera entry appears after the clear.
        if (cameraParams.isNotEmpty()) {
            SessionJsonSerializer.serializeCameraRecordings(sessionParams, cameraParams)
        }

        musicTrack?.let { setMusicTrack(it) }
        setAspectSettings(aspectSettings)
        setEntryPoint(entryPoint)
    }

    /**
     * Only direct children of the movies folder are checked; a missing folder makes listFiles
     * return null and nothing happens. Results of delete are ignored.
     */
    override fun clearFiles(verify: (File) -> Boolean) {
        val lastSessionFiles = moviesStorage.listFiles()
        lastSessionFiles?.forEach { file ->
            if (verify(file)) {
                file.delete()
            }
        }
    }

    /**
     * Only the music track survives. setMusicTrack writes through the getter, which makes the
     * folder and session.txt again after the delete.
     */
    override fun clearMovies(): Boolean {
        val musicTrack = getMusicTrack()
        val isOk = storageProviderFactory.getStorageProvider().moviesDir.deleteDir()

        clearSessionParams()
        setMusicTrack(musicTrack)

        return isOk
    }

    override fun clearSlideshow(): Boolean = slideshowStorage.deleteDir()

    /**
     * Also clears stored volumes along with the trimmer session.
     */
    override fun clearTrimmerSession() {
        val sessionParams = sessionParamsFile
        SessionJsonSerializer.clearTrimmerSession(sessionParamsFile)
        SessionJsonSerializer.clearVolumes(sessionParams)
    }

    override fun deserializeCaptionsLanguage(): CaptionsLanguage {
        return SessionJsonSerializer.deserializeCaptionsLanguage(
            sessionParamsFile,
            defaultLanguage = CaptionsLanguage.ENGLISH
        )
    }

    /**
     * Delegates to the name helper's hash-based naming for the given object.
     */
    override fun generateHashcodeFileName(hashCodeProducer: Any) = mediaFileNameHelper.generateHashName(hashCodeProducer)

    override fun generateTimestampFileName() = "${mediaFileNameHelper.generateTimestampName()}.mp4"

    override fun getAspectSettings(): AspectSettings? {
        val sessionParams = sessionParamsFile
        return SessionJsonSerializer.deserializeAspect(sessionParams)
    }

    override fun setAspectSettings(settings: AspectSettings?) {
        val sessionParams = sessionParamsFile
        SessionJsonSerializer.serialize(sessionParams, settings)
    }

    /**
     * The cache is skipped so the latest file is read, and the copy to ALPHA_8 is mutable and
     * keeps only the alpha channel.
     */
    override fun getBlurMaskBitmap(uri: Uri): Bitmap =
        imageLoader.getImageBitmap(
            uri = uri,
            skipCache = true
        ).copy(Bitmap.Config.ALPHA_8, true)

    /**
     * Resolved from the provider on each access, so it follows whatever provider the factory
     * returns at that moment.
     */
    override val cameraStorage: File get() = storageProviderFactory.getStorageProvider().cameraDir

    override fun getCaptionsLocation(): String? = SessionJsonSerializer.deserializeCaptionsLocation(sessionParamsFile)

    override fun getEntryPoint(): EntryPoint {
        val sessionParams = sessionParamsFile
        val entryPoint = SessionJsonSerializer.deserializeEntryPoint(sessionParams)
        return EntryPoint.fromString(entryPoint)
    }

    override fun setEntryPoint(entryPoint: EntryPoint) {
        val sessionParams = sessionParamsFile
        SessionJsonSerializer.serializeEntryPoint(sessionParams, entryPoint.toString())
    }

    /**
     * Restores the editor session with every range at speed X1. A missing record returns null
     * without clearing anything; a record with no sources also returns null but first removes the
     * editor entry through clearEditorSession.
     */
    override fun getLastEditorSession(): Session? {
        val params: SerializableVideoParams = SessionJsonSerializer.deserializeEditorSession(
            sessionParamsFile
        ) ?: return null

        return params.sources
            .map {
                VideoRecordRange(
                    speed = Speed.X1.value,
                    sourceUri = it.sourceUri,
                    playFromMs = it.fromPositionMs,
                    playToMs = it.toPositionMs,
                    durationMs = it.durationMs,
                    rotation = it.rotation,
                    type = it.type,
                    pipApplied = it.pipApplied,
                    additionalAudioSourceUri = it.additionalAudioSourceUri,
                    containsAudio = it.containsAudio
                )
            }.ifEmpty {
                null
            }?.let {
                Session(SessionType.EDITOR, it, audioTrackHolder.value.audioTrack)
            }.also {
                // clear editor session if it is invalid
                if (it == null) clearEditorSession()
            }
    }

    /**
     * Same as the editor restore, but an empty record removes the trimmer session and volumes
     * through clearTrimmerSession.
     */
    override fun getLastTrimmerSession(): Session? {
        val params: SerializableVideoParams = SessionJsonSerializer.deserializeTrimmerSession(
            sessionParamsFile
        ) ?: return null

        return params.sources
            .map {
                VideoRecordRange(
                    speed = Speed.X1.value,
                    sourceUri = it.sourceUri,
                    playFromMs = it.fromPositionMs,
                    playToMs = it.toPositionMs,
                    durationMs = it.durationMs,
                    rotation = it.rotation,
                    type = it.type,
                    pipApplied = it.pipApplied,
                    additionalAudioSourceUri = it.additionalAudioSourceUri,
                    containsAudio = it.containsAudio
                )
            }.ifEmpty {
                null
            }?.let {
                Session(SessionType.TRIMMER, it, audioTrackHolder.value.audioTrack)
            }.also {
                // clear trimmer session if it is invalid
                if (it == null) clearTrimmerSession()
            }
    }

    override val moviesStorage: File get() = storageProviderFactory.getStorageProvider().moviesDir

    override fun getTextBitmap(uri: Uri): Bitmap =
        imageLoader.getImageBitmap(
            uri = uri,
            skipCache = true
        )

    /**
     * Estimates how long can be recorded with half the free space. Example: 1,000,000,000 free
     * bytes is 8e9 bits; at a bit rate of 8,000,000 per second that is 1000 s, halved to 500 s, so
     * totalDurationMs up to 500000 passes. The quotient of bits by the common bit rate is taken as
     * seconds.
     */
    override fun hasEnoughSpace(totalDurationMs: Long, speed: Float): Boolean {
        val statFs = StatFs(moviesStorage.path)
        val bitsAvailable = statFs.availableBytes * (Byte.SIZE_BITS.toFloat())

        // The resolution comes from the optimal editor size fitted to the current aspect ratio,
        // since the bit rate depends on width and height.
        val exactResolution = mediaResolutionProvider.provideOptimalEditorVideoSize()
        val videoResolution = mediaSizeResolver.resolveSize(exactResolution, aspectRatioProvider.provide())
        // Float arithmetic and floor can lose up to a second, making the check slightly stricter.
        val availableDurationSec = floor(
            bitsAvailable / RecordingParams.getCommonBitRate(
                videoResolution.width,
                videoResolution.height,
                speed
            ) * AVAILABLE_DURATION_MULTIPLIER
        ).toLong()
        return totalDurationMs <= TimeUnit.SECONDS.toMillis(availableDurationSec)
    }

    override val slideshowStorage: File get() = storageProviderFactory.getStorageProvider().slideshowDir

    /**
     * Converts the mask, such as the ALPHA_8 copy from getBlurMaskBitmap, into an immutable
     * ARGB_8888 copy before saving it as PNG. overwrite true sets isInternal to false.
     */
    override fun saveBlurMaskBitmap(uuid: ParcelUuid, bitmap: Bitmap, overwrite: Boolean): Uri {
        val bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, false)
        return objectToFileManager.writeBitmapToFile(
            fileName = uuid.toString(),
            bitmap = bitmapCopy,
            compressFormat = Bitmap.CompressFormat.PNG,
            quality = 100,
            isInternal = !overwrite
        )
    }

    override fun saveCaptionsLanguage(captionsLanguage: CaptionsLanguage) {
        SessionJsonSerializer.serialize(sessionParamsFile, captionsLanguage)
    }

    override fun saveCaptionsLocation(captionsLocation: String) {
        SessionJsonSerializer.serializeCaptionsLocation(sessionParamsFile, captionsLocation)
    }

    /**
     * Uses the same fixed file name on every call, saved as PNG with isInternal false.
     */
    override fun saveCoverPicture(bitmap: Bitmap): Uri {
        return objectToFileManager.writeBitmapToFile(
            fileName = COVER_BITMAP_FILE,
            bitmap = bitmap,
            compressFormat = Bitmap.CompressFormat.PNG,
            quality = 100,
            isInternal = false
        )
    }

    /**
     * Editor sessions are stored with an empty transitions list; only the trimmer stores
     * transitions.
     */
    override fun saveEditorSession(videoRanges: List<VideoRecordRange>) {
        val sourceParams = videoRanges.map {
            SerializableVideoParams.SerializableVideoSourceParams(
                sourceUri = it.sourceUri,
                fromPositionMs = it.playFromMs,
                toPositionMs = it.playToMs,
                durationMs = it.durationMs,
                rotation = it.rotation,
                type = it.type,
                pipApplied = it.pipApplied,
                additionalAudioSourceUri = it.additionalAudioSourceUri,
                containsAudio = it.containsAudio
            )
        }
        SessionJsonSerializer.serializeEditorSession(
            sessionParamsFile,
            SerializableVideoParams(sourceParams, emptyList())
        )
    }

    /**
     * The variable fileName holds only the suffix: an extension with a dot, or an empty string
     * when none is found, and the base name is a timestamp.
     */
    override fun saveExternalFile(uri: Uri, targetDir: File, contentResolver: ContentResolver): Uri {
        val extension = uri.getExtension(contentResolver)
        val fileName = (if (extension.isNullOrEmpty()) "" else ".$extension")
        val fileToSave = File(targetDir, mediaFileNameHelper.generateTimestampName() + fileName)
        // When openInputStream returns null nothing is copied, yet the returned uri is still built
        // from fileToSave.
        val inputStream = contentResolver.openInputStream(uri)
        inputStream?.use { input ->
            FileOutputStream(fileToSave).use { output ->
                input.copyTo(output)
            }
        }
        return Uri.fromFile(fileToSave)
    }

    override fun getSessionFile(): File = sessionParamsFile

    override fun saveGif(id: String, buffer: ByteBuffer) = objectToFileManager.writeGif(id, buffer)

    override fun saveTextBitmap(uuid: ParcelUuid, bitmap: Bitmap, overwrite: Boolean): Uri {
        return objectToFileManager.writeBitmapToFile(
            fileName = uuid.toString(),
            bitmap = bitmap,
            compressFormat = Bitmap.CompressFormat.WEBP,
            quality = 100,
            isInternal = !overwrite
        )
    }

    /**
     * Transitions are stored only as the simple class name of each effect provider.
     */
    override fun saveTrimmerSession(videoRanges: List<VideoRecordRange>, transitions: List<TransitionData>) {
        val sourceParams = videoRanges.map {
            SerializableVideoParams.SerializableVideoSourceParams(
                sourceUri = it.sourceUri,
                fromPositionMs = it.playFromMs,
                toPositionMs = it.playToMs,
                durationMs = it.durationMs,
                rotation = it.rotation,
                type = it.type,
                pipApplied = it.pipApplied,
                additionalAudioSourceUri = it.additionalAudioSourceUri,
                containsAudio = it.containsAudio
            )
        }
        val simpleNameTransitions = transitions.map { it.effectProvider.clazz.simpleName }
        SessionJsonSerializer.serializeTrimmerSession(
            sessionParamsFile,
            SerializableVideoParams(sourceParams, simpleNameTransitions)
        )
    }

    /**
     * Copies the source file into the movies folder and returns the same range pointing at the
     * copy.
     */
    override fun saveVideo(videoRange: VideoRecordRange): VideoRecordRange {
        Log.d(TAG, "Save video = $videoRange")
        val videoFileUri = copyVideoRangeToMovies(videoRange)
        logFileStructure()
        return videoRange.copy(
            sourceUri = videoFileUri
        )
    }

    /**
     * Both source and destination must be file scheme uris for toFile. overwrite true means a
     * clash with an existing timestamp name replaces that file.
     */
    private fun copyVideoRangeToMovies(videoRange: VideoRecordRange): Uri {
        val outputDestinationUri = uriHelper.toUri(moviesStorage).buildUpon()
            .appendPath(generateTimestampFileName()).build()
        val sourceFile = videoRange.sourceUri.toFile()
        val destinationFile = outputDestinationUri.toFile()

        sourceFile.copyTo(
            destinationFile,
            overwrite = true
        )
        return outputDestinationUri
    }

    /**
     * For content uris the extension comes from the resolver's MIME type; other schemes take it
     * from the uri string.
     */
    private fun Uri.getExtension(contentResolver: ContentResolver): String? {
        return if (scheme == ContentResolver.SCHEME_CONTENT) {
            val mime = MimeTypeMap.getSingleton()
            mime.getExtensionFromMimeType(contentResolver.getType(this))
        } else {
            // other schemes: take the extension from the uri string
            MimeTypeMap.getFileExtensionFromUrl(this.toString())
        }
    }

    private fun logFileStructure() {
        Log.d(TAG, "Editor session file structure\n ${storageProviderFactory.getStorageProvider().sessionDir.editorDebugMessage()}")
    }

    private fun setMusicTrack(trackData: SerializableCameraTrackParams?) {
        SessionJsonSerializer.serialize(sessionParamsFile, trackData)
    }

    /**
     * If the movies folder is missing but a plain file whose name contains session.txt lies
     * directly in the root storage folder, SessionInitializationException is thrown; otherwise the
     * folder is created. Then session.txt is created when absent, so each access touches the file
     * system and always returns an existing file.
     */
    override val sessionParamsFile: File get() {
        if (!moviesStorage.exists()) {
            // movies folder is missing while a session file lies in the root storage dir: the folder cannot be created
            val notCreated = storageProviderFactory.getStorageProvider().rootStorageDir
                .listFiles()?.any { !it.isDirectory && it.name.contains("session.txt") } == true

            if (notCreated) {
                throw SessionInitializationException("Cannot initialize session. Folder is not created.")
            } else {
                moviesStorage.mkdirs()
            }
        }

        return File(moviesStorage, "session.txt").apply {
            if (!exists()) {
                createNewFile()
            }
        }
    }

    /**
     * Goes through the getter, so when session.txt is absent it is first created and then deleted;
     * returns the delete result.
     */
    private fun clearSessionParams() = sessionParamsFile.delete()

    /**
     * Returns whatever camera track the serializer reads from the file, null when it finds none.
     */
    private fun getMusicTrack(): SerializableCameraTrackParams? = SessionJsonSerializer.deserializeCameraTrack(sessionParamsFile)
}
