/*
 * Starts Koin with the SDK's module, adds MIME mappings for mp4 and png and one fake H.264
 * decoder, then asks the two named validators about files written into the app's files folder. The
 * video helper writes an empty file and, when given a MIME type, registers a 1280x720 track for it
 * with Robolectric's media extractor. The validators therefore see only the registered tracks,
 * never the file's bytes. Koin is stopped after the test, so a later startKoin does not meet a
 * context that is still running.
 */
package com.fenriro.sdk.ve.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.net.Uri
import android.webkit.MimeTypeMap
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType.BROKEN_FILE
import com.fenriro.sdk.core.data.MediaValidationResultType.UNSUPPORTED_FORMAT
import com.fenriro.sdk.core.data.MediaValidationResultType.VALID_FILE
import com.fenriro.sdk.ve.data.ImageSaverHelper
import com.fenriro.sdk.ve.di.VeSdkKoinModule
import com.fenriro.sdk.ve.ext.VideoEditorUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * Gallery media are checked as the SDK binds its validators (a video needs a track the
 * device can decode at its size, an image must decode), and a cover is saved into the session.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HardwareClassTest.GpuName::class])
class MediaValidationTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * startKoin fails while a global Koin context is already running, so each test must stop the
     * one it started.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * The file's content stays empty; the shadow track alone decides what the extractor reports
     * for this uri.
     */
    private fun video(name: String, mime: String?): Uri {
        // Writing the empty text creates the file on disk.
        val uri = Uri.fromFile(File(app.filesDir, name).apply { writeText("") })
        // A null MIME type registers no track, so the extractor finds nothing in the file; the
        // broken.mp4 case relies on this.
        mime?.let {
            ShadowMediaExtractor.addTrack(
                DataSource.toDataSource(app, uri, null), MediaFormat.createVideoFormat(it, 1280, 720), ByteArray(8)
            )
        }
        return uri
    }

    @Test
    fun galleryMediaAreValidatedAndCoversSaved() {
        val koin = startKoin {
            androidContext(app)
            modules(VeSdkKoinModule().module)
        }.koin
        // Registers the two extensions the test files use, so their uris map to a video or an
        // image MIME type.
        shadowOf(MimeTypeMap.getSingleton()).apply {
            addExtensionMimeTypeMapping("mp4", "video/mp4")
            addExtensionMimeTypeMapping("png", "image/png")
        }
        // The device decodes H.264 up to 1080p.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("c2.test.avc.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                    .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
                    .setProfileLevels(arrayOf(CodecProfileLevel().apply {
                        // High profile at level 4 is what the fake decoder advertises; the
                        // 1280x720 AVC track stays within it, and the HEVC track has no decoder at
                        // all.
                        profile = CodecProfileLevel.AVCProfileHigh
                        level = CodecProfileLevel.AVCLevel4
                    }))
                    .build()
            ).build()
        )

        // The validators are told apart only by their Koin qualifier names.
        val videos = koin.get<MediaDataGalleryValidator>(named("videoDataValidator"))
        val avc = video("avc.mp4", MediaFormat.MIMETYPE_VIDEO_AVC)
        assertEquals(VALID_FILE, videos.getValidationResult(avc))
        assertEquals(UNSUPPORTED_FORMAT, videos.getValidationResult(video("hevc.mp4", MediaFormat.MIMETYPE_VIDEO_HEVC)))
        assertEquals(BROKEN_FILE, videos.getValidationResult(video("broken.mp4", null)))
        // isValidData checks a whole list; here its one item is the valid AVC clip.
        assertTrue(VideoEditorUtils.isValidData(app, listOf(avc)))

        val images = koin.get<MediaDataGalleryValidator>(named("imageDataValidator"))
        val picture = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888)
        val png = File(app.filesDir, "picture.png").apply { outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        assertEquals(VALID_FILE, images.getValidationResult(Uri.fromFile(png)))
        // The file is never written, so it cannot be decoded.
        val notAnImage = Uri.fromFile(File(app.filesDir, "missing.png"))
        assertEquals(BROKEN_FILE, images.getValidationResult(notAnImage))
        // The AVC clip is a video, not an image, so the image validator rejects its format rather
        // than calling it broken.
        assertEquals(UNSUPPORTED_FORMAT, images.getValidationResult(avc))
        assertFalse(VideoEditorUtils.isValidData(app, listOf(notAnImage)))
        assertFalse(VideoEditorUtils.isValidData(app, listOf(avc, notAnImage))) // every item counts

        // The saved cover is read back from disk; its width of 8 matches the bitmap it was made
        // from.
        val cover = koin.get<ImageSaverHelper>().saveCoverPicture(picture)
        assertEquals(8, BitmapFactory.decodeFile(cover.path).width)
    }
}
