/*
 * Checks BaseArEffectHandler and BackgroundSeparationActionDataProvider against Robolectric's
 * application. The handler gets effects of mixed types and must publish, on the main looper, a
 * checkable filter list led by an unnamed entry. Toggling an entry publishes a new list, and
 * analytics events go to the receiver given to the handler. The background provider is built with
 * an ImageConverter whose size dependencies throw, so the paths tested here must never resize an
 * image.
 */
package com.fenriro.sdk.core.data

import android.net.Uri
import android.os.Looper
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.domain.ArEffectActionParams
import com.fenriro.sdk.core.domain.BackgroundSeparationActionDataProvider
import com.fenriro.sdk.core.domain.ImageConverter
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.media.gallery.Empty
import com.fenriro.sdk.core.media.gallery.Video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The colour filter list a screen shows (ordered, checkable) and the commands the
 * background separation effect gets for a picked background.
 */
@RunWith(RobolectricTestRunner::class)
class ArEffectHandlerTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun lutListAndBackgroundCommands() {
        val events = mutableListOf<String>()
        // 1000 is the type id of the filters this handler lists, and the order list puts Warm
        // before sepia.
        val handler = BaseArEffectHandler(app, 1000, { listOf("Warm", "sepia") },
            ExternalSdkAnalyticsDispatcher(object : ExternalSdkAnalyticsReceiver {
                override fun onSdkEventReceived(data: String) { events += data }
            }))
        // Mask has type 1001, so it must be left out of the list.
        handler.submitLutsEffects(listOf(
            ArEffect(id = 1, name = "sepia", typeId = 1000), ArEffect(id = 2, name = "Mask", typeId = 1001),
            ArEffect(id = 3, name = "warm", typeId = 1000), ArEffect(id = 4, name = "cold", typeId = 1000)
        ))
        shadowOf(Looper.getMainLooper()).idle()
        val luts = handler.checkableLutsData.value!!
        // Expected: the unnamed entry, then warm and sepia in the order list's order, then cold,
        // which the order list does not name. Names come out capitalized whatever their case in
        // the input.
        assertEquals(listOf("", "Warm", "Sepia", "Cold"), luts.map { it.arEffect.name })
        // Only the unnamed entry starts checked.
        assertEquals(listOf(true, false, false, false), luts.map { it.checked })
        // Index 2 is Sepia. Toggling it must check it and report a filter as applied.
        handler.toggleLastLutEffect(luts[2])
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(handler.isLutEffectApplied() && handler.checkableLutsData.value!![2].checked)
        // The receiver must get exactly one event, and that event must carry the effect name.
        handler.dispatchExternalAnalyticsMaskEvent("mask_applied", "Sepia", "camera")
        assertTrue(events.single().contains("Sepia"))

        // Every size method here throws, so a call would fail the test.
        val unused = object : MediaSizeResolver {
            override fun resolveResolution(resolution: com.fenriro.sdk.core.VideoResolution.Exact) = resolution
            override fun resolveSize(resolution: Int, aspectRatio: AspectRatio) = error("unused")
            override fun resolveSize(resolution: com.fenriro.sdk.core.VideoResolution.Exact, aspectRatio: AspectRatio) = error("unused")
        }
        val converter = ImageConverter(app, unused, object : MediaResolutionProvider {
            override fun provideOptimalCameraPreviewSize() = error("unused")
            override fun provideMaxFastTrimmerVideoSize() = error("unused")
            override fun provideOptimalEditorVideoSize() = error("unused")
            override fun provideOptimalSlideShowVideoSize() = error("unused")
            override fun provideOptimalTrimmerVideoSize() = error("unused")
        }) { AspectRatio(9.0 / 16) }
        val background = BackgroundSeparationActionDataProvider(app, ArEffectInfo(usesBgSeparation = true), "/effects", converter)
        // With nothing picked (Empty), the effect gets the default texture under the given effects
        // folder and a rotation of 0.
        assertEquals(
            listOf("setBgTexture(\"/effects/Background/images/default_tex.png\")", "rotateBg(0)"),
            background.doAction(ArEffectActionParams.BackgroundFile(Empty()))
        )
        // A picked picture goes to the effect by file descriptor after its EXIF rotation is read;
        // ExifInterface needs Os.dup, which this host doesn't have, so that path stops there.
        val png = File(app.cacheDir, "bg.png").apply { writeBytes(ByteArray(1)) }
        val video = ArEffectActionParams.BackgroundFile(Video(Uri.fromFile(png), "v", "", 1000, null))
        // For a picked video, starting to record sends only playVideo().
        assertEquals(listOf("playVideo()"), background.doOnStartRecording(video))
        background.release()
    }
}
