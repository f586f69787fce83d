/*
 * Exports a draft to a folder of files and imports such a folder back as a new draft, by running
 * the session serializer or deserializer over plain file streams in one directory. Neither
 * serializer is handed a draft; both work on whatever draft the draft manager holds as current. So
 * export and import each make their target draft current, run, and restore the previous draft in a
 * finally block. Each serializer gets a callback that opens a file by name inside the directory,
 * passes the stream to the given operation and closes it afterwards. Import blocks the calling
 * thread until the suspending read completes.
 */
package com.fenriro.sdk.ve.flow.session.serializer

import android.content.Context
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.SessionExportManager
import com.fenriro.sdk.core.data.SessionInitializationException
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

internal class FolderSessionExportManager(
    private val context: Context,
    private val draftManager: DraftManager,
    private val cameraSessionHelper: CameraSessionHelper,
    private val editorSessionHelper: EditorSessionHelper,
    private val sessionProviders: List<SessionProvider<*>>,
    private val editorEffects: EditorEffects,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val arEffectsRepository: ArEffectsRepository,
    private val trackValidator: TrackDataValidator,
    private val videoValidator: MediaDataGalleryValidator,
    private val colorProvider: TextOnVideoColorProvider,
) : SessionExportManager {

    /**
     * Rebuilds the current draft's session from the files in dir. Each name the deserializer asks
     * for is resolved relative to dir, and its stream is closed once the read operation returns. A
     * missing file surfaces as FileNotFoundException, which is an IOException.
     */
    @Throws(SessionInitializationException::class, IOException::class)
    private suspend fun readSessionFromDir(dir: File) {
        SessionDeserializer(
            context = context,
            editorSessionHelper = editorSessionHelper,
            storageProvider = draftManager.getStorageProvider(),
            editorEffects = editorEffects,
            mediaSizeResolver = mediaSizeResolver,
            mediaResolutionProvider = mediaResolutionProvider,
            aspectRatioProvider = aspectRatioProvider,
            colorProvider = colorProvider,
            arEffectsRepository = arEffectsRepository,
            trackValidator = trackValidator,
            videoValidator = videoValidator,
            readFile = { name, readOperation ->
                FileInputStream(File(dir, name)).use {
                    readOperation(it)
                }
            }
        ).deserialize()
    }

    /**
     * Writes the current draft's session into dir. Each requested name creates or truncates a file
     * there, which is closed after its write operation returns.
     */
    @Throws(IOException::class)
    private fun writeSessionToDir(dir: File) {
        SessionSerializer(
            context = context,
            cameraSessionHelper = cameraSessionHelper,
            editorSessionHelper = editorSessionHelper,
            sessionProviders = sessionProviders,
            editorEffects = editorEffects,
            mediaSizeResolver = mediaSizeResolver,
            mediaResolutionProvider = mediaResolutionProvider,
            aspectRatioProvider = aspectRatioProvider,
        ) { name, writeOperation ->
            FileOutputStream(File(dir, name)).use {
                writeOperation(it)
            }
        }.serialize()
    }


    /**
     * With no dest, the folder is named by the draft's creation time in milliseconds under the
     * cache directory, e.g. creationTimestampMs 12345 gives cacheDir/12345. An existing folder is
     * wiped and recreated, so files from an earlier export never mix with the new ones. Errors are
     * returned as a failure result instead of being thrown.
     */
    override fun export(
        draft: Draft,
        dest: File?,
    ): Result<File> {
        val destination = dest ?: File(context.cacheDir, draft.creationTimestampMs.toString())
        if (destination.exists()) {
            destination.deleteRecursively()
        }
        destination.mkdirs()
        // Captured before the switch so the finally block can put it back whether the write
        // succeeds or fails.
        val originalDraft = draftManager.current.value
        // The serializer is given no draft, so the draft to export is made current for the length
        // of the write; neither switch deletes a draft it leaves as empty (an editor draft holds no
        // camera records).
        draftManager.setCurrentDraft(draft, deleteEmpty = false)
        // Any Throwable from the write, not only IOException, becomes Result.failure.
        return try {
            writeSessionToDir(destination)
            Result.success(destination)
        } catch (e: Throwable) {
            Result.failure(e)
        } finally {
            draftManager.setCurrentDraft(originalDraft, deleteEmpty = false)
        }
    }

    /**
     * Reads into a freshly added draft and returns that draft on success. The InterruptedException
     * comes from runBlocking, which holds the caller until the suspending read ends.
     */
    @Throws(InterruptedException::class)
    override fun import(file: File): Result<Draft> = runBlocking {
        val session = draftManager.addNewDraft()
        val originalDraft = draftManager.current.value
        draftManager.setCurrentDraft(session, deleteEmpty = false)
        // Set only after readSessionFromDir returns, so any exception leaves it false when the
        // finally block runs.
        var isRead = false
        try {
            readSessionFromDir(file)
            isRead = true
            Result.success(session)
        } catch (e: Throwable) {
            Result.failure(e)
        } finally {
            // The filled draft is kept, a failed one deleted.
            draftManager.setCurrentDraft(originalDraft, deleteEmpty = !isRead)
        }
    }
}
