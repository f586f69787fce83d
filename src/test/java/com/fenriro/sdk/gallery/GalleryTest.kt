/*
 * Drives the gallery feature under Robolectric, from opening it through a Koin-resolved media
 * provider to reading back what was chosen. The Media content provider answers every image query
 * with three rows and every video query with none; the Host activity gives the gallery its
 * container and records the result the gallery hands back. The test then clicks through selection,
 * preview, result, album switching and a second provider that opens the gallery over the activity.
 * Order matters: Koin is started and the licence installed before any provider is resolved, and
 * the content provider and permissions are in place before the gallery queries. tearDown stops
 * Koin and resets the licence so the next test can start Koin again.
 */
package com.fenriro.sdk.gallery

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.ve.di.VeSdkKoinStarter
import org.robolectric.annotation.Config
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.Screens
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import com.fenriro.sdk.gallery.ui.preview.PreviewFragment
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals

import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.ref.WeakReference

/**
 * The gallery opened by its providers over the video-creation screen: albums from MediaStore,
 * the photo grid, a selection held to its limit, a preview that selects, and the chosen media
 * handed back; AutoCut stays off without a licence that allows it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class], instrumentedPackages = ["com.fenriro.sdk.core"])
class GalleryTest {

    /** The video-creation screen that hosts the gallery and takes its result. */
    class Host : FragmentActivity(), OnGalleryResultHandler {
        /**
         * Stays null until handleGalleryResult runs, so the test can wait on it becoming non-null.
         */
        var result: Pair<OpenGalleryMode, List<Uri>>? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Applied before setContentView with force set to true, so views inflated afterwards
            // read the overlay's attributes in place of the activity theme's values.
            theme.applyStyle(R.style.AudioBrowserGalleryOverlay, true)
            // The activity's only view is an empty FrameLayout carrying this id, so any fragment
            // added to that container id is placed here.
            setContentView(FrameLayout(this).apply { id = R.id.videoCreationFragmentContainer })
        }
        override fun handleGalleryResult(mode: OpenGalleryMode, selectedUris: List<Uri>) {
            // Kept as a Pair so one assertEquals can check the mode and the URI list together.
            result = mode to selectedUris
        }
    }

    /** MediaStore as the device would answer: three photos in two albums. */
    class Media : ContentProvider() {
        /**
         * Ids 1 and 2 fall in "Camera" and id 3 in "Screens". Filtering to "Screens" therefore
         * leaves one row, and the unfiltered photo grid has three.
         */
        private val photos = listOf(1L to "Camera", 2L to "Camera", 3L to "Screens")
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
            val cursor = MatrixCursor(projection)
            // Any URI whose text contains "video" gets a cursor with the requested columns but no
            // rows, so the Videos tab stays empty.
            if (uri.toString().contains("video")) return cursor
            photos.forEach { (id, album) ->
                cursor.addRow(projection!!.map { column ->
                    when (column) {
                        MediaStore.MediaColumns._ID -> id
                        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME -> album
                        MediaStore.Files.FileColumns.MEDIA_TYPE -> MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                        MediaStore.MediaColumns.MIME_TYPE -> "image/jpeg"
                        // Width and height both report 100, matching the 100x100 bitmap that
                        // openFile writes.
                        MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT -> 100
                        else -> id
                    }
                }.toTypedArray<Any>())
            }
            return cursor
        }
        override fun getType(uri: Uri) = "image/jpeg"
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            // The JPEG is written to the cache folder only on the first open; later opens reuse
            // it, so every photo id gets the same image.
            val file = File(context!!.cacheDir, "photo.jpg")
            if (!file.exists()) file.outputStream().use { Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // The requested mode is ignored and the file is always opened read-only.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }
        /**
         * Writes are not supported: insert returns null and delete and update report 0 rows
         * changed.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Koin's GlobalContext is shared across tests in the process, so it is stopped here to let
        // the next test start it again.
        stopKoin()
        TestLicense.reset()
    }

    /**
     * Builds the image URI for an id by appending it to MediaStore's external images URI; photo(2)
     * is the one expected back after photo 1 is unselected.
     */
    private fun photo(id: Long) = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toString())

    @Test
    fun picksPhotosWithinTheLimitAndPreviews() {
        VeSdkKoinStarter.start(app)
        // The SDK is initialised with a licence that does not allow AutoCut.
        TestLicense.install("""{"features": [], "veSdk": {}}""")
        // Registered under the "media" authority that MediaStore URIs use, so the gallery's
        // queries reach Media.
        Robolectric.setupContentProvider(Media::class.java, "media")
        // Grants the image and video read permissions up front, so the gallery can query without
        // asking the user.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val screen = Fragment()
        // A viewless Fragment is committed with commitNow so it is attached to the activity before
        // it is passed to handleResult.
        activity.supportFragmentManager.beginTransaction().add(screen, "screen").commitNow()

        val provider = GlobalContext.get().get<ContentFeatureProvider<List<Uri>, Fragment>>(named("mediaDataProvider")) { parametersOf(false) }
        // maxCount = 2 sets the selection limit that the three clicks below run into.
        val request = provider.requestContent(activity, ProvideMediaContentContract.createBundle(OpenGalleryMode.NORMAL, maxCount = 2))
        // The cast fails the test if requestContent returned anything other than RequestUi. The
        // empty callback is not relied on; the result is checked through Host.handleGalleryResult.
        provider.handleResult(WeakReference(screen), (request as ContentFeatureProvider.Result.RequestUi).intent) {}
        // The fragment may be added and laid out asynchronously, so the test waits for its view
        // before casting it.
        Screens.waitUntil { activity.supportFragmentManager.findFragmentByTag("GalleryContainer")?.view != null }
        val gallery = activity.supportFragmentManager.findFragmentByTag("GalleryContainer") as GalleryPagerFragment
        val view = gallery.requireView()
        // The installed licence lists no features, so the AutoCut controls are hidden.
        assertEquals(View.GONE, view.requireViewById<View>(R.id.autocutGroup).visibility)

        // The photo tab shows every photo of the largest album ("All media").
        Screens.waitUntil { view.findViewById<TextView>(R.id.galleryTitleView)?.text == "All media" }
        val tabs = view.requireViewById<TabLayout>(R.id.galleryTabs)
        assertEquals(listOf("Videos", "Photos"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // Index 1 is "Photos" per the tab order asserted just above.
        tabs.getTabAt(1)!!.select()
        // first throws while no child fragment has a grid of exactly three items yet, which is why
        // the wait below wraps it in runCatching.
        fun grid() = gallery.childFragmentManager.fragments.mapNotNull { it.view?.findViewById<RecyclerView>(R.id.galleryRecyclerView) }
            .first { it.adapter!!.itemCount == 3 }
        Screens.waitUntil { runCatching { Screens.rows(grid()).size == 3 }.getOrDefault(false) }

        // Two may be chosen; a third is refused.
        Screens.click(Screens.rows(grid())[0])
        Screens.click(Screens.rows(grid())[1])
        // The limit is 2, so this third click is refused and the count stays at 2.
        Screens.click(Screens.rows(grid())[2])
        Screens.waitUntil { view.requireViewById<TextView>(R.id.gallerySelectionDescription).text == "2 photos selected" }

        // A long press previews a chosen photo, and its button takes it out of the choice.
        Screens.rows(grid())[0].performLongClick()
        Screens.waitUntil { activity.supportFragmentManager.fragments.any { it is PreviewFragment && it.view != null } }
        val preview = activity.supportFragmentManager.fragments.first { it is PreviewFragment }.requireView()
        assertEquals("Unselect", preview.requireViewById<TextView>(R.id.previewActionBtn).text)
        Screens.click(preview.requireViewById(R.id.previewActionBtn))
        // Unselecting photo 1 leaves only photo 2, giving the singular "1 photo selected".
        Screens.waitUntil { view.requireViewById<TextView>(R.id.gallerySelectionDescription).text == "1 photo selected" }

        Screens.click(view.requireViewById(R.id.galleryNextButtonView))
        Screens.waitUntil { activity.result != null }
        // Only photo 2 is sent back, under the mode passed in the request bundle.
        assertEquals(OpenGalleryMode.NORMAL to listOf(photo(2)), activity.result)

        // Another album shows its own photos only.
        Screens.click(view.requireViewById(R.id.galleryTitleViewContainer))
        val albums = view.requireViewById<RecyclerView>(R.id.albumsRecyclerView)
        // Three album rows are expected, and only the second one mentions "Camera".
        Screens.waitUntil { Screens.rows(albums).map { "Camera" in Screens.texts(it) } == listOf(false, true, false) }
        Screens.click(Screens.row(albums, "Screens"))
        // Choosing "Screens" should leave one grid with exactly one item, photo 3. runCatching
        // turns any exception thrown while the grid is rebuilt into false.
        Screens.waitUntil { runCatching { gallery.childFragmentManager.fragments.any { f ->
            f.view?.findViewById<RecyclerView>(R.id.galleryRecyclerView)?.adapter?.itemCount == 1 } }.getOrDefault(false) }

        // The open-from-gallery provider opens it over the activity itself.
        activity.supportFragmentManager.popBackStackImmediate()
        // Resolved by its own qualifier with no parameters; it takes the activity itself as host
        // rather than a Fragment.
        val open = GlobalContext.get().get<ContentFeatureProvider<List<Uri>, FragmentActivity>>(named("openFromGalleryMediaDataProvider"))
        open.handleResult(WeakReference(activity), request.intent) {}
        Screens.waitUntil { activity.supportFragmentManager.findFragmentByTag("GalleryContainer")?.view != null }
    }
}
