package com.fenriro.sdk.export

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.system.Os
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.encoding.MediaMuxerWrapper
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.export.data.ExportError
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.export.di.VeExportKoinModule
import com.fenriro.sdk.ve.di.VeSdkKoinModule
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.x_license_utils.LicenseStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.io.FileDescriptor
import com.fenriro.sdk.ve.idleUntil

/**
 * The export flow from the SDK's export module, exporting a picture (the MediaCodec
 * encoder and muxer are Robolectric's; GL and the AR renderer are stand-ins).
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class, ExportFlowTest.FdOs::class, ExportFlowTest.OneVideoTrack::class],
    instrumentedPackages = ["com.fenriro.sdk.core"]
)
class ExportFlowTest {

    /** Robolectric has no dup(2): the copy is the descriptor itself (ExifInterface reads the picture through it). */
    @Implements(Os::class)
    class FdOs {
        companion object {
            @JvmStatic
            @Implementation
            fun dup(fd: FileDescriptor): FileDescriptor = fd

            @JvmStatic
            @Implementation
            fun lseek(fd: FileDescriptor, offset: Long, whence: Int): Long = offset
        }
    }

    @After
    fun tearDown() {
        TestLicense.reset()
        stopKoin()
    }

    /**
     * Robolectric's extractor reads no real file: every file is taken to hold one video track of
     * the picture's length (the exported video's duration is read this way).
     */
    @Implements(MediaExtractor::class)
    class OneVideoTrack {
        @Implementation
        fun setDataSource(context: Context, uri: Uri, headers: Map<String, String>?) {
        }

        @Implementation
        fun getTrackCount(): Int = 1

        @Implementation
        fun getTrackFormat(index: Int): MediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64)
            .apply { setLong(MediaFormat.KEY_DURATION, 500_000L) }

        @Implementation
        fun selectTrack(index: Int) {
        }

        @Implementation
        fun release() {
        }
    }

    /** Starts the SDK's export module and makes the export of one 500 ms picture. */
    private fun startWithAPicture(): Pair<Koin, ExportTaskParams> {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric's application has no native library folder; the SDK's ffmpeg tools look there.
        app.applicationInfo.nativeLibraryDir = app.cacheDir.path
        val koin = startKoin {
            androidContext(app)
            modules(VeSdkKoinModule().module, VeExportKoinModule().module)
        }.koin
        val picture = File(app.cacheDir, "picture.png").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val range = VideoRecordRange(
            durationMs = 500, speed = 1f, sourceUri = Uri.fromFile(picture), mimeType = "image/png",
            type = VideoSourceType.SLIDESHOW, pipApplied = false, containsAudio = false
        )
        val params = ExportTaskParams(
            videoRanges = VideoRangeList(listOf(range)), effects = Effects(), musicEffects = emptyList(),
            videoVolume = 1f, coverUri = Uri.fromFile(picture), coverFrameSize = Size(64, 64),
            aspect = AspectRatio(9.0 / 16.0)
        )
        return koin to params
    }

    /** A video encoder that has failed: it takes no more frames. */
    @Implements(MediaMuxerWrapper::class)
    class FailedEncoder {
        @Implementation
        fun frameAvailableSoon() {
            throw IllegalStateException("Video encoding is failed")
        }
    }

    @Test
    @Config(shadows = [FailedEncoder::class])
    fun aPictureTheEncoderFailsOnEndsInAnError() {
        val (koin, params) = startWithAPicture()
        TestLicense.install("""{"veSdk": "*", "veApi": {"exportApi": {"isEnabled": true}}}""")
        val manager = koin.get<ExportFlowManager>()
        val results = mutableListOf<ExportResult>()
        manager.resultData.observeForever { results += it }
        manager.startExport(params)
        assertTrue(idleUntil(60) { results.any { it is ExportResult.Success || it is ExportResult.Error } })
        assertTrue("${results.last()}", results.last() is ExportResult.Error)
    }

    @Test
    fun exportsAPictureBehindTheLicenceCheck() {
        val (koin, params) = startWithAPicture()
        // The licence stand-in refuses every token: the SDK has no licence to export with.
        assertThrows(Exception::class.java) { koin.get<ExportFlowManager>() }

        // A known licence whose check says expired: the export is refused.
        val json = """{"veSdk": "*", "veApi": {"exportApi": {"isEnabled": true}}}"""
        TestLicense.install(json, LicenseStatus.EXPIRED)
        val manager = koin.get<ExportFlowManager>()
        val results = mutableListOf<ExportResult>()
        manager.resultData.observeForever { results += it }
        manager.startExport(params)
        assertTrue(idleUntil(5) { results.last() is ExportResult.Error })
        assertEquals(ExportResult.Error(ExportError.INVALID_LICENSE), results.last())

        TestLicense.install(json)
        val from = results.size
        manager.startExport(params)
        assertTrue(idleUntil(60) { results.drop(from).any { it is ExportResult.Success || it is ExportResult.Error } })
        val success = results.last() as ExportResult.Success
        assertTrue(results.drop(from).any { it is ExportResult.Progress && it.preview == params.coverUri })
        assertEquals(1, success.videoList.size)
        assertTrue(File(success.videoList[0].sourceUri.path!!).exists()) // empty: the encoder shadow makes no frames
        assertEquals(500L, success.videoList[0].durationMs)
        assertTrue(File(success.metaUri.path!!).readText().isNotEmpty())
    }
}
