/*
 * Keeps the list of video drafts and which one is current, and saves both as JSON in a params file
 * inside a sessions directory; each draft owns a folder named after its creation timestamp.
 * Construction reads that file and, when it holds no drafts, creates one and writes it back. Every
 * mutating method builds a new list, publishes it through the state flows and then rewrites the
 * whole file with the current index. Switching drafts first reads the outgoing draft's last camera
 * session, then either deletes that draft when it is empty or stores its cover and duration. Cover
 * GIFs are produced in the background, and the session helpers are read while `_current` is
 * temporarily pointed at another draft.
 */
package com.fenriro.sdk.ve.flow.session

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.UriHelper
import com.fenriro.sdk.core.data.VideoStorageProvider
import com.fenriro.sdk.core.ext.getFilePath
import com.fenriro.sdk.core.ext.isSameDay
import com.fenriro.sdk.core.ext.replaceWith
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.ext.tryToWriteBytes
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.processing.FFmpegException
import com.fenriro.sdk.ve.processing.GifMaker
import com.fenriro.sdk.veui.data.EditorSessionHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Date
import java.util.Stack

internal class DraftManagerImpl internal constructor(
    rootStorageDir: File,
    private val uriHelper: UriHelper,
    private val cameraSessionHelper: Lazy<CameraSessionHelper>,
    private val editorSessionHelper: Lazy<EditorSessionHelper>,
    private val gifMaker: GifMaker,
    private val context: Context
) : DraftManager {
    companion object {
        private const val SESSIONS_DIR = "sessions"
        private const val SESSIONS_FILE = "sessions.json"
        private const val PREVIEW_FILE = "draft_preview.gif"
        internal const val TAG = "DraftManager"
    }

    /**
     * Single-entry cache keyed by directory; asking for any other directory replaces it.
     */
    private var cachedStorageProvider: Pair<File, MediaSessionStorageProvider>? = null

    private val sessionsDir: File = File(rootStorageDir, SESSIONS_DIR).also{
        it.mkdirs()
    }
    /**
     * A newly created file is empty, so the first `deserialize` fails to parse it and falls back
     * to an empty JSON object.
     */
    private val sessionsParamsFile = File(sessionsDir, SESSIONS_FILE).apply {
        if (!exists()) { createNewFile() }
    }
    /**
     * Used only to run cover GIF generation off the caller's thread.
     */
    private val scope = CoroutineScope(CoroutineDispatcherProvider.IO)
    private val _allDrafts: MutableStateFlow<List<Draft>> = MutableStateFlow(emptyList())
    private val _current: MutableStateFlow<Draft>

    /**
     * `_current` is assigned here because its start value depends on the file contents;
     * `currentIndex` must point into `available` when drafts exist.
     */
    init {
        val drafts = deserialize()
        val isEmpty = drafts.available.isEmpty()
        val (_current, _allDrafts) = if (isEmpty) {
            // `createNewDraft` is safe before `_current` is assigned only because `_allDrafts` is
            // still empty, so `getDraftsNotCurrent` never reads `_current`.
            val new = createNewDraft()
            new to listOf(new)
        } else {
            drafts.available[drafts.currentIndex] to drafts.available
        }
        this._allDrafts.value = _allDrafts
        this._current = MutableStateFlow(_current)
        // Writes the fresh draft out so the next launch finds a draft and a current index.
        if (isEmpty) {
            serialize()
        }
    }

    /**
     * The draft is appended but neither made current nor saved to the file.
     */
    override fun addNewDraft(): Draft {
        val new = createNewDraft()
        _allDrafts.value += new
        return new
    }

    override val current: StateFlow<Draft>
        get() = _current.asStateFlow()

    override val allDrafts: StateFlow<List<Draft>>
        get() = _allDrafts.asStateFlow()

    /*
    * Copies the draft folder and points the stored session params of the copy
    * to the new folder
    * */
    override fun copy(draft: Draft, overwriteCover: Boolean): Draft {
        val newDraft = createNewDraft(draft)
        // The target folder is named after a new timestamp, so it normally does not exist yet and
        // `overwrite = false` finds nothing to replace.
        draft.dir.copyRecursively(newDraft.dir, overwrite = false)
        _allDrafts.value = _allDrafts.value + newDraft
        serialize()
        // The copy is made current just long enough to obtain the editor's params file, then the
        // old draft is restored; each switch also stores the cover and duration of the draft being
        // left.
        val currentDraft = _current.value
        setCurrentDraft(newDraft, overwriteCover = overwriteCover)
        val sessionParams = editorSessionHelper.value.sessionParamsFile
        setCurrentDraft(currentDraft, overwriteCover = overwriteCover)
        // Paths are matched in their JSON-escaped form so that characters escaped in the stored
        // file still compare equal.
        sessionParams.writeText(
            sessionParams.readText().replace(
                draft.dir.absolutePath.asJsonString(),
                newDraft.dir.absolutePath.asJsonString()
            )
        )
        // Returns the list's instance, which the switch back has already updated with the copy's
        // preview and duration.
        return _allDrafts.value.first { it.sameAs(newDraft) }
    }

    /**
     * Drafts are matched by `sameAs`; `_current` is re-pointed at the new instance, or at the
     * first draft if it is no longer in the list.
     */
    override fun update(draft: Draft) {
        val newAllDrafts = _allDrafts.value.map{ if(it.sameAs(draft)) draft else it }
        _current.value = newAllDrafts.find{ it.sameAs(_current.value) } ?: newAllDrafts.first()
        _allDrafts.value = newAllDrafts
        serialize()
    }

    /**
     * A null `rootDir` means the current draft's folder; directories are compared by absolute
     * path.
     */
    override fun getStorageProvider(rootDir: File?): MediaSessionStorageProvider {
        val draftDir = rootDir ?: current.value.dir

        cachedStorageProvider?.let { (dir, storageProvider) ->
            if (dir.absolutePath == draftDir.absolutePath) return storageProvider
        }

        VideoStorageProvider(uriHelper, draftDir).let { newStorageProvider ->
            cachedStorageProvider = draftDir to newStorageProvider
            return newStorageProvider
        }
    }

    /**
     * The list never ends up empty, because a fresh draft replaces the last one removed; when the
     * deleted draft was current, the first remaining draft becomes current.
     */
    override fun delete(draft: Draft) {
        val previousDraft = current.value
        val newAllDrafts = _allDrafts.value.toMutableList()
        newAllDrafts.removeAll { it.sameAs(draft) }
        if (newAllDrafts.isEmpty()) {
            newAllDrafts.add(createNewDraft())
        }
        newAllDrafts.replaceWith(updateDraftsIndexes(newAllDrafts))
        _current.value = newAllDrafts.find { it.sameAs(previousDraft) } ?: newAllDrafts.first()
        _allDrafts.value = newAllDrafts
        serialize()
        // The folder is removed only after the file no longer lists the draft.
        draft.dir.deleteRecursively()
    }

    /**
     * Replaces the current draft with a fresh one appended to the list, renumbers all drafts and
     * deletes the old folder.
     */
    override fun resetPreviousDraft() {
        val previousDraft = current.value
        val newDraft = createNewDraft()
        val newAllDrafts = _allDrafts.value.toMutableList()
        newAllDrafts.removeAll { it.sameAs(previousDraft) }
        newAllDrafts.add(newDraft)
        newAllDrafts.replaceWith(updateDraftsIndexes(newAllDrafts))
        _current.value = newDraft
        _allDrafts.value = newAllDrafts
        serialize()
        previousDraft.dir.deleteRecursively()
    }

    override fun setCurrentDraft(draft: Draft, overwriteCover: Boolean, deleteEmpty: Boolean) {
        // Nothing happens when the draft is already current or is not in the list.
        if(_current.value.sameAs(draft)) { return }
        if(_allDrafts.value.any { it.sameAs(draft) }.not()) { return }

        val previousDraft = _current.value
        getDraftSession(previousDraft).let { session ->
            if(deleteEmpty && isDraftEmpty(session)) {
                delete(previousDraft)
            } else {
                update(
                    previousDraft.copy(
                        preview = getDraftCover(session, overwriteCover),
                        durationMs = getDraftDuration(session)
                    )
                )
            }
        }
        _current.value = _allDrafts.value.find { it.sameAs(draft) } ?: return
        serialize()
    }

    /**
     * `all` is true for an empty list, so a draft with no records goes through `calculateDuration`
     * on an empty list; any mix of record types falls back to summing `durationMs`.
     */
    private fun getDraftDuration(session: Stack<Session>) =
        getVideoDetails(session).let { recordDetails ->
            val isRange = recordDetails.all{ it is VideoRecordRange }

            if (isRange) {
                recordDetails.filterIsInstance<VideoRecordRange>().calculateDuration()
            } else {
                recordDetails.sumOf{ it.durationMs }
            }
        }


    private fun isDraftEmpty(draftSession: Stack<Session>): Boolean {
        // A draft counts as empty when it has no session or its latest session has no video
        // records.
        if(draftSession.empty()) {return true}
        return draftSession.peek().videoRecords.isEmpty()
    }

    private fun getDraftCover(draftSession: Stack<Session>, overwriteCover: Boolean): Draft.Preview {
        val firstVideoDetails = getVideoDetails(draftSession).firstOrNull()
        var sourceUri: Uri = firstVideoDetails?.sourceUri ?: Uri.EMPTY

        val sessionPreview = getPreviewFile()
        var result: Job? = null
        // If the first record's URI resolves to a file path, GIF generation starts in the
        // background and the preview points at the GIF file straight away, before it is written.
        sourceUri.getFilePath(context)?.let { filePath ->
            result = scope.launch {
                makeInteractiveCover(filePath, sessionPreview, overwriteCover)
            }
        }
        if(result != null) {
            sourceUri = Uri.fromFile(sessionPreview)
        }
        // The rotation comes from the first record and defaults to `ROTATION_0` when there are no
        // records.
        return Draft.Preview(sourceUri, firstVideoDetails?.rotation ?: Rotation.ROTATION_0)
    }

    private fun getVideoDetails(draftSession: Stack<Session>): List<VideoDetails> {
        return (if (draftSession.isNotEmpty()) draftSession.peek().videoRecords else listOf())
    }

    /**
     * Produces a 360-pixel-wide GIF; returns false when FFmpeg throws, and that result is ignored
     * by the coroutine that calls it.
     */
    private fun makeInteractiveCover(
        sourcePath: String,
        destFile: File,
        overwrite: Boolean
    ): Boolean = GifMaker.Params(
        destFile,
        width = 360,
    ).let { ffmpegParams ->
        try {
            gifMaker.make(sourcePath, ffmpegParams, overwrite)
        } catch (e: FFmpegException) {
            Log.e(TAG, "Error compressed Native Libs. Look documentation", e)
            false
        }
    }

    /**
     * The number of drafts created on the same day, plus one; with two drafts already made that
     * day, the new draft gets 3.
     */
    private fun provideDraftIndex(drafts: List<Draft>, creationTimestampMs: Long): Int {
        val newDraftDate = Date(creationTimestampMs)
        return drafts.count{ Date(it.creationTimestampMs).isSameDay(newDraftDate) } + 1
    }

    /**
     * Drafts are walked in timestamp order, and only earlier drafts without a parent are counted,
     * so copies do not move the numbering. For A (first), B (a copy of A) and C on one day: A gets
     * 1, B gets 2 and C also gets 2, since B has a parent.
     */
    private fun updateDraftsIndexes(oldDrafts: List<Draft>): List<Draft> {
        val sortedByTimestampOldDrafts = oldDrafts.sortedBy { it.creationTimestampMs }
        return ArrayList<Draft>(oldDrafts.size).also{ updatedOldDrafts ->
            sortedByTimestampOldDrafts.forEachIndexed { index, draft ->
                val previous = sortedByTimestampOldDrafts.take(index).filter { it.parent == null }
                updatedOldDrafts.add(draft.copy(sameDayIndex = provideDraftIndex(previous, draft.creationTimestampMs)))
            }
        }
    }

    // The camera session helper reads the session of the current draft,
    // so the given draft is made current for the time of the read
    private fun getDraftSession(draft: Draft): Stack<Session> {
        val currentDraft = _current.value
        _current.value = draft
        val session = cameraSessionHelper.value.lastSession
        _current.value = currentDraft
        return session
    }

    /**
     * The timestamp is both the id and the folder name. The current draft is left out of the
     * count, so a draft made to replace it in `resetPreviousDraft` does not count it.
     */
    private fun createNewDraft(parent: Draft? = null): Draft {
        val id = System.currentTimeMillis()
        val allDraftsWithoutPrevious = getDraftsNotCurrent(_allDrafts.value)
        return Draft(
            provideDraftIndex(allDraftsWithoutPrevious, id),
            id,
            Draft.Preview.EMPTY,
            File(sessionsDir, id.toString()),
            0L,
            parent
        )
    }

    private fun getDraftsNotCurrent(allDrafts: List<Draft>): List<Draft> {
        val result = mutableListOf<Draft>()
        allDrafts.forEach { draft ->
            if(!draft.sameAs(_current.value)) result.add(draft)
        }
        return result
    }

    private fun serialize() {
        try {
            // `indexOfFirst` returns -1 if the current draft is missing from the list.
            val index = _allDrafts.value.indexOfFirst{ it.sameAs(_current.value) }
            val json = SerializableDrafts.toJson(SerializableDrafts(index,_allDrafts.value))
            RandomAccessFile(sessionsParamsFile, "rw").use { RAFile ->
                RAFile.setLength(0)
                val jsonBytes = json.toString().toByteArray(Charsets.UTF_8)
                RAFile.tryToWriteBytes(jsonBytes)
            }
        } catch (e: IOException) {
            // An I/O failure is only logged, so the in-memory state and the file can differ until
            // the next successful write.
            Log.e(TAG,"Can not serialize session", e)
        }
    }

    private fun getPreviewFile() = File(editorSessionHelper.value.moviesStorage, PREVIEW_FILE)

    private fun deserialize(): SerializableDrafts {
        // Unparsable content, including an empty file, is replaced by an empty JSON object.
        val json = try {
            JSONObject(sessionsParamsFile.readText())
        } catch (e: JSONException) {
            Log.w(TAG, e)
            JSONObject()
        }
        return SerializableDrafts.fromJson(json)
    }

    // Escapes the string the way it appears inside a JSON document, without the surrounding quotes
    private fun String.asJsonString() = JSONObject.quote(this).removeSurrounding("\"")
}
