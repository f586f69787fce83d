/*
 * Checks the video-editing model against the graph that the SDK's Koin module builds. A record
 * range survives a Parcel round trip and sums its play windows. The size resolver follows whatever
 * licence is installed. Speed effects map positions both ways, and aspect ratios are detected.
 * Watermarks are placed at a corner and added without changing the source effects, and a
 * trim-memory callback empties the GIF frame cache. The single test starts Koin itself, and the
 * teardown stops it and clears the test licence, so each test begins with no graph and no licence.
 */
package com.fenriro.sdk.ve.domain

import android.content.ComponentCallbacks2
import android.net.Uri
import android.os.Parcel
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.di.VeSdkKoinModule
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.watermark.BitmapWatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.ExpiredTokenWatermarkProvider
import com.fenriro.sdk.ve.effects.watermark.WatermarkAlignment
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder
import com.fenriro.sdk.ve.ext.getNormalPosition
import com.fenriro.sdk.ve.ext.getSpeedPosition
import com.fenriro.sdk.ve.ext.withWatermark
import com.fenriro.sdk.ve.media.GifFramesCache
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.nio.ByteBuffer

/**
 * The model and its rules as the SDK's Koin module binds them: ranges, effects and the
 * speed time maths, aspects, the licensed output size, the watermark, the memory callback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HardwareClassTest.GpuName::class])
class ModelTest {

    /**
     * The Robolectric application is both Koin's Android context and the receiver of the
     * trim-memory callback at the end of the test.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Koin holds one global context, and startKoin throws when one is already started, so it
        // has to be stopped for the next test to start its own.
        stopKoin()
        TestLicense.reset()
    }

    @Test
    fun modelRules() {
        val koin = startKoin { androidContext(app); modules(VeSdkKoinModule().module) }.koin

        val range = VideoRecordRange(durationMs = 5000, speed = 1f, sourceUri = Uri.parse("file:///a.mp4"),
            playFromMs = 1000, playToMs = 4000, type = VideoSourceType.CAMERA, pipApplied = false, containsAudio = true)
        // Rewinding to position 0 makes the CREATOR read from the first written field; the
        // equality check then needs every field to survive the round trip.
        val parcel = Parcel.obtain().apply { range.writeToParcel(this, 0); setDataPosition(0) }
        assertEquals(range, VideoRecordRange.CREATOR.createFromParcel(parcel))
        // Each range plays from 1000 to 4000 ms, which is 3000 ms, so two ranges give 6000 rather
        // than twice the 5000 ms source duration.
        assertEquals(6000L, listOf(range, range).calculateDuration())

        // Output size: capped at HD unless the licence allows full HD; no licence, no size.
        val sizes = koin.get<MediaSizeResolver>()
        // With no licence installed, the resolver rejects the request instead of returning any
        // size.
        assertThrows(IllegalArgumentException::class.java) {
            sizes.resolveSize(VideoResolution.Exact.FHD, AspectRatio(9.0 / 16))
        }
        TestLicense.install("""{"veSdk": {"ppEffects": [201]}}""")
        // A 9:16 frame at FHD asks for 1080x1920; without supportsFHD it comes back as 720x1280,
        // with the ratio kept.
        assertEquals(Size(720, 1280), sizes.resolveSize(VideoResolution.Exact.FHD, AspectRatio(9.0 / 16)))
        TestLicense.install("""{"veSdk": {"ppEffects": [201], "supportsFHD": true}}""")
        assertEquals(Size(1080, 1920), sizes.resolveSize(VideoResolution.Exact.FHD, AspectRatio(9.0 / 16)))

        // A 2x speed-up from 1 s to 3 s of the timeline: 4 s of video play in 3 s, and back.
        val rapid = SpeedTimedEffect(VideoEffectsHelper.createSpeedEffect(2f), TimeBundle(0, 1000), 1000, TimeBundle(0, 3000), 3000)
        assertEquals(3000L, listOf(rapid).getSpeedPosition(4000L))
        assertEquals(4000L, listOf(rapid).getNormalPosition(3000L))
        val effects = Effects().apply { put(listOf(rapid)) }
        // Effects stored with put are found again by the UUID that each effect provides.
        assertEquals(rapid, effects.getEffect(rapid.provideUuid()))

        // 1920/1080 is about 1.78, which is detected as the 16:9 preset.
        assertEquals(EditorAspectSettings._16_9, EditorAspectSettings.detectAspectSettings(1920 / 1080.0))
        // A ratio of 1.25 keeps its exact value in the returned settings, checked with zero
        // tolerance.
        assertEquals(1.25, EditorAspectSettings.detectAspectSettings(1.25).aspectRatio.aspect, 0.0)

        // The default watermark binding has no image; the expired-token one does, at the corner.
        assertNull(koin.get<WatermarkBuilder>().buildWatermarkObject(WatermarkAlignment.Center))
        val corner = WatermarkAlignment.BottomRight(marginBottomPx = 20f, marginRightPx = 10f)
        // Traced: left 1080-10-270=800, right 1080-10=1070, top 1920-20-90=1810, bottom
        // 1920-20=1900; the eight floats are the four corners as x,y pairs.
        assertArrayEquals(
            floatArrayOf(800f, 1810f, 1070f, 1810f, 800f, 1900f, 1070f, 1900f),
            FloatArray(8).also { corner.rectParams(Size(1080, 1920), Size(270, 90)).renderParams.get(it) }, 0f
        )
        val watermarked = effects.withWatermark(BitmapWatermarkBuilder(ExpiredTokenWatermarkProvider(app)), corner)
        assertEquals(5, watermarked.visualStack.single().drawable.type)
        // withWatermark returns a new Effects, so the visual stack of the original stays empty.
        assertTrue(effects.visualStack.isEmpty())

        // Running low on memory empties the SDK's caches.
        val key = GifFramesCache.CacheKey(Uri.EMPTY, 0)
        // A 4096-byte buffer is stored so that the trim has something to clear; the cache is
        // fetched from Koin again afterwards, and the check is only meaningful when both lookups
        // reach the same cache.
        koin.get<GifFramesCache>()[key] = ByteBuffer.allocate(4096)
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        assertNull(koin.get<GifFramesCache>()[key])
    }
}
