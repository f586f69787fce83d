/*
 * Builds Koin from FenriroEffectPlayerKoinModule and test bindings, then checks which effect
 * player provider it resolves. Each start fixes one hardware class, and the licence is installed
 * through TestLicense before start. On high hardware the test loads an effect folder and reads the
 * duration from its config. On the lowest class, with the same licence, the provider and utility
 * manager resolve to the no-effects implementations. Koin and the licence are global, so tearDown
 * clears both.
 */
package com.fenriro.sdk.effectplayer

import android.util.Size
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.EmptyUtilityManager
import com.fenriro.sdk.core.GLMediaResolutionProvider
import com.fenriro.sdk.core.HardwareClass
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.OnEffectActivatedListener
import com.fenriro.sdk.core.SimpleEffectPlayerManager
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.effectplayer.adapter.FenriroAREffectPlayerProvider
import com.fenriro.sdk.recognizer.UtilityManager
import com.fenriro.sdk.effectplayer.adapter.FenriroEffectPlayerKoinModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * FenriroEffectPlayerKoinModule gives the face AR player when licence and hardware allow
 * it (the native player and libraries are the stand-ins of stubs/), otherwise the no-effects player.
 */
@RunWith(RobolectricTestRunner::class)
class EffectPlayerProviderTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Koin's context is global, and starting it again without stopKoin would fail in the next
     * test.
     */
    @After
    fun tearDown() {
        stopKoin()
        TestLicense.reset()
    }

    /**
     * Only the hardware class changes between calls; resolution, 9:16 aspect and size resolving
     * are fixed bindings.
     */
    private fun start(hardware: HardwareClass) = startKoin {
        androidContext(app)
        modules(FenriroEffectPlayerKoinModule().module, module {
            single<HardwareClassProvider> { object : HardwareClassProvider { override fun provideHardwareClass() = hardware } }
            single<MediaResolutionProvider> { GLMediaResolutionProvider(get()) }
            single<AspectRatioProvider> { AspectRatioProvider { AspectRatio(9.0 / 16) } }
            single<MediaSizeResolver> {
                object : MediaSizeResolver {
                    override fun resolveResolution(resolution: VideoResolution.Exact) = resolution
                    /**
                     * Height is the resolution divided by the aspect: 720 / 0.5625 = 1280.
                     */
                    override fun resolveSize(resolution: Int, aspectRatio: AspectRatio) =
                        Size(resolution, (resolution / aspectRatio.aspect).toInt())
                    override fun resolveSize(resolution: VideoResolution.Exact, aspectRatio: AspectRatio) =
                        resolveSize(resolution.size, aspectRatio)
                }
            }
        })
    }.koin

    @Test
    fun faceArPlayerLoadsEffectsAndReadsTheirConfig() {
        // The licence limits faces to 2 and has an empty veSdk object.
        TestLicense.install("""{"features": [], "max_faces": 2, "veSdk": {}}""")
        val koin = start(HardwareClass.PERF_C4_HIGH)
        val provider = koin.get<AREffectPlayerProvider>()
        // On high hardware with this licence, the face AR provider is given and reports that it
        // can apply effects.
        assertTrue(provider is FenriroAREffectPlayerProvider && provider.canApplyEffects())
        // The provider prepared the recognizer's resources with the licence's token.
        assertEquals(listOf(File(app.filesDir, "bnb-resources").path), UtilityManager.resourcePaths())

        val player = provider.provideCameraEffectPlayer()
        val effect = File(app.filesDir, "Sparkle").apply { mkdirs() }
        // recordDuration 15 in config.json is read as 15,000 ms by getArEffectInfo below.
        File(effect, "config.json").writeText("""{"recordDuration": 15}""")
        var activated = ""
        // Despite the name, activated is checked right after the call, so the listener is expected
        // to run before it returns.
        player.loadEffectAsync(effect.path, object : OnEffectActivatedListener {
            override fun onEffectActivated(effectPath: String) { activated = effectPath }
        })
        assertEquals(effect.path, activated)
        assertEquals(15_000L, player.getArEffectInfo(effect.path).effectDuration)
        // The files folder has no config.json of its own, so its duration is 0.
        assertEquals(0L, player.getArEffectInfo(app.filesDir.path).effectDuration)
        // The player is destroyed before Koin is stopped and started again.
        player.destroy()

        // Stopping Koin allows a fresh start; the installed licence stays for the second start.
        stopKoin()
        // The same licence on hardware without face AR gets the no-effects player.
        val low = start(HardwareClass.PERF_C1_LOWEST)
        // The same licence on the lowest class gives the no-effects player.
        assertTrue(low.get<AREffectPlayerProvider>() is SimpleEffectPlayerManager)
        assertFalse(low.get<AREffectPlayerProvider>().canApplyEffects())
        // The utility manager is swapped for the empty one together with the player.
        assertTrue(low.get<EditorUtilityManager>() is EmptyUtilityManager)
    }
}
