/*
 * Packs a draft's session into a zip archive, and unpacks such an archive into a new draft. It
 * does this by handing SessionSerializer and SessionDeserializer a callback that maps each named
 * file to a zip entry. Both directions switch the draft manager's current draft, because the
 * serializer and deserializer work on whichever draft is current, and then restore the previous
 * one. Export writes every entry through one ZipOutputStream; import reads entries by name from a
 * ZipFile. Errors raised while writing or reading the archive come back as a failed Result.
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
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import kotlinx.coroutines.runBlocking
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

internal class ZipSessionExportManager(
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
     * The target draft is made current, so the serializer reads that draft's session. The previous
     * draft is restored whether writing succeeds or fails. Neither switch deletes a draft it leaves
     * as empty: an editor draft holds no camera records.
     */
    override fun export(draft: Draft, file: File?): Result<File> {

        // With no file given, the archive goes into the app cache, named after the draft's
        // creation timestamp; a timestamp of 1234 gives 1234.zip.
        var resultFile = file ?: File(context.cacheDir, "${draft.creationTimestampMs}.zip")
        // An existing file is replaced so the archive starts empty. These steps run outside
        // runCatching, so their exceptions are thrown rather than returned in the Result.
        if (resultFile.exists()) {
            resultFile.delete()
        }
        resultFile.createNewFile()

        // Captured before the switch so the also block can restore it.
        val currentDraft = draftManager.current.value

        draftManager.setCurrentDraft(draft, deleteEmpty = false)

        return runCatching {

            writeSessionToZip(resultFile)

            return@runCatching resultFile

        }.also {
            // also runs for both success and failure and returns the Result unchanged.
            draftManager.setCurrentDraft(currentDraft, deleteEmpty = false)
        }
    }

    /**
     * runBlocking is needed because readSessionFromZip suspends, so the calling thread waits until
     * the whole import ends.
     */
    override fun import(file: File): Result<Draft> = runBlocking {

        val newDraft = draftManager.addNewDraft()

        val currentDraft = draftManager.current.value

        // The new draft is made current, so the deserializer fills it. The previous current draft
        // is restored on success and on failure; the filled draft is kept, a failed one deleted.
        draftManager.setCurrentDraft(newDraft, deleteEmpty = false)

        runCatching {

            readSessionFromZip(file)

            return@runCatching newDraft

        }.also {
            draftManager.setCurrentDraft(currentDraft, deleteEmpty = it.isFailure)
        }
    }


    private fun writeSessionToZip(file: File) {

        // use closes the stream after serialize returns, which finishes the archive; an exception
        // from serialize still closes it.
        ZipOutputStream(file.outputStream()).use { zos ->

            SessionSerializer(
                context,
                cameraSessionHelper,
                editorSessionHelper,
                sessionProviders,
                editorEffects,
                mediaSizeResolver,
                mediaResolutionProvider,
                aspectRatioProvider,
            ) { targetFile, processing ->
                zos.putNextEntry(ZipEntry(targetFile))
                // The serializer's write lambda receives the shared stream, and closeEntry ends
                // that entry before the next putNextEntry. Closing zos inside processing would
                // break later entries.
                processing(zos)
                zos.closeEntry()
            }.serialize()
        }
    }

    private suspend fun readSessionFromZip(zip: File) {

        // The ZipFile stays open until deserialize completes, since each read callback looks up
        // entries in it.
        ZipFile(zip).use { zos ->

            SessionDeserializer(
                context,
                editorSessionHelper,
                draftManager.getStorageProvider(),
                editorEffects,
                mediaSizeResolver,
                mediaResolutionProvider,
                aspectRatioProvider,
                colorProvider,
                arEffectsRepository,
                trackValidator,
                videoValidator,
            ) { inputFile, processing ->
                val ze = zos.getEntry(inputFile)
                // Entries are found by name, so their order in the archive does not matter.
                // Streams left open here are closed when the ZipFile closes.
                val stream = zos.getInputStream(ze)
                processing(stream)
            }.deserialize()
        }
    }
}
