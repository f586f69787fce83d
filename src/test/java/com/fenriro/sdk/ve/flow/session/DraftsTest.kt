package com.fenriro.sdk.ve.flow.session

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DraftsHelper
import com.fenriro.sdk.core.data.SessionExportManager
import com.fenriro.sdk.core.ext.getFilePath
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.ve.FfmpegTools
import com.fenriro.sdk.ve.di.VeSdkKoinStarter
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.flow.session.serializer.SessionExportManagerType
import com.fenriro.sdk.veui.data.EditorSessionHelper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.util.zip.ZipFile

/**
 * Drafts as the flow's Koin module binds them: kept in sessions.json, copied, updated,
 * deleted, made current, opened through the drafts helper; a draft exported to a zip file and to a
 * folder and imported back as a new draft; a clip on a memory card found by its file path.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HardwareClassTest.GpuName::class])
class DraftsTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.reset()
    }

    // Drafts are told apart by their creation time.
    private fun later() = Thread.sleep(5)

    @Test
    fun draftsAreKeptCopiedExportedAndImported() {
        TestLicense.install("""{"veSdk": {"ppEffects": [201]}}""")
        FfmpegTools.install(app)
        VeSdkKoinStarter.start(app)
        val koin = GlobalContext.get()
        val drafts = koin.get<DraftManager>()
        val first = drafts.current.value
        // The first draft holds an editor session with one clip.
        val clip = File(app.filesDir, "clip.mp4")
        FFmpeg(app).execute(arrayOf("-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10", clip.path)).waitFor()
        koin.get<EditorSessionHelper>().run {
            setEntryPoint(EntryPoint.EDITOR)
            saveEditorSession(listOf(VideoRecordRange(durationMs = 1000, speed = 1f, sourceUri = Uri.fromFile(clip),
                type = VideoSourceType.GALLERY, pipApplied = false, containsAudio = false)))
        }

        later()
        val second = drafts.addNewDraft()
        later()
        val copy = drafts.copy(first)
        assertEquals(3, drafts.allDrafts.value.size)
        assertEquals(first.dir.list()!!.toSet(), copy.dir.list()!!.toSet())
        drafts.update(copy.copy(durationMs = 5000))
        assertEquals(5000, drafts.allDrafts.value.first { it.sameAs(copy) }.durationMs)
        drafts.delete(second)
        assertFalse(second.dir.exists())
        val stored = JSONObject(File(app.filesDir, "sessions/sessions.json").readText())
        assertTrue(stored.toString(), stored.toString().contains(copy.creationTimestampMs.toString()))

        // The helper lists the drafts but the current one, and opens one in the flow's screen.
        val helper = koin.get<DraftsHelper>()
        assertEquals(listOf(copy.creationTimestampMs), helper.allDrafts.value.map(Draft::creationTimestampMs))
        val open = helper.openDraft(copy)
        assertEquals(EntryPoint.DRAFTS, open.getSerializableExtra("EXTRA_ENTRY_POINT"))
        assertTrue(open.getParcelableExtra<Draft>("EXTRA_PREDEFINED_DRAFT")!!.sameAs(copy))

        // Export to a zip and back: the meta file keeps the entry point and the editor's clip.
        val zip = koin.get<SessionExportManager>().export(first).getOrThrow()
        val meta = ZipFile(zip).use { JSONObject(it.getInputStream(it.getEntry("exported_draft_meta.json")).reader().readText()) }
        assertEquals(1, meta.getInt("version"))
        assertEquals("editor", meta.getString("entryPoint"))
        assertEquals(1, meta.getJSONObject("editor").getJSONArray("records").length())
        later()
        // The imported editor draft (it holds no camera records) stays listed and on disk; a
        // failed import leaves no draft behind.
        val imported = koin.get<SessionExportManager>().import(zip).getOrThrow()
        fun kept(draft: Draft) = drafts.allDrafts.value.any { it.sameAs(draft) } && draft.dir.exists()
        assertTrue(kept(imported))
        val count = drafts.allDrafts.value.size
        assertTrue(koin.get<SessionExportManager>().import(File(app.cacheDir, "missing.zip")).isFailure)
        assertEquals(count, drafts.allDrafts.value.size)

        // The host may choose folders instead of zip files.
        loadKoinModules(module { single { SessionExportManagerType.FOLDER } })
        val folder = koin.get<SessionExportManager>().export(first, File(app.cacheDir, "draft")).getOrThrow()
        assertTrue(File(folder, "exported_draft_meta.json").isFile)
        later()
        assertTrue(kept(koin.get<SessionExportManager>().import(folder).getOrThrow()))
        assertTrue(kept(imported))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The device's storage documents, which answer no data column. */
    class Docs : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    @Test
    fun aClipOnAMemoryCardResolvesToItsFile() {
        // A draft's cover is read from its first clip's file, here a document on a memory card.
        val card = ShadowEnvironment.addExternalDir("1234-5678")
        ShadowEnvironment.addExternalDir("ABCD-0000")
        val authority = "com.android.externalstorage.documents"
        shadowOf(app.packageManager).run {
            addOrUpdateProvider(ProviderInfo().also { it.packageName = app.packageName; it.name = Docs::class.java.name; it.authority = authority })
            addIntentFilterForProvider(ComponentName(app, Docs::class.java), IntentFilter(DocumentsContract.PROVIDER_INTERFACE))
        }
        val clip = DocumentsContract.buildDocumentUri(authority, "1234-5678:DCIM/clip.mp4")
        assertEquals(File(card, "DCIM/clip.mp4").path, clip.getFilePath(app))
        assertNull(DocumentsContract.buildDocumentUri(authority, "9999-0000:DCIM/clip.mp4").getFilePath(app))
    }
}
