/*
 * Installs a licence with four effect ids and checks that each list in VideoEffectsHelper holds
 * only licensed effects. It also checks the factories that build effects by id or speed: a
 * licensed effect is built, an unlicensed one throws, and an unknown id gives null.
 */
package com.fenriro.sdk.effects.ve

import org.robolectric.RuntimeEnvironment
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.effects.ve.visual.acid.AcidDrawable
import com.fenriro.sdk.effects.ve.visual.flash.FlashDrawable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.InvocationTargetException

/** The effect lists follow the licence's effect ids, and unlicensed effects can't be made. */
@RunWith(RobolectricTestRunner::class)
class VideoEffectsHelperTest {

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestLicense.reset()

    @Test
    fun listsAndFactoriesFollowTheLicence() {
        // The licence lists four effect ids; only these effects are listed or built below.
        TestLicense.install("""{"veSdk": {"ppEffects": [103, 101, 201, 305]}}""")

        val fx = VideoEffectsHelper.takeAvailableFxEffects(context)
        // The order comes from the helper, not the licence: 103 is listed first in the licence,
        // yet flash comes second.
        assertEquals(listOf("acid_whip", "flash"), fx.map { it.id })
        assertEquals("Flash", context.getString(fx[1].nameRes))
        // provide() builds a new drawable of the effect's class.
        assertTrue(fx[0].provide() is AcidDrawable)
        assertEquals(listOf("rapid"), VideoEffectsHelper.takeAvailableSpeedEffects(context).map { it.id })
        // Exactly one equalizer effect is licensed, and its filter graph starts with the afftfilt
        // filter.
        val robot = VideoEffectsHelper.takeAvailableEqualizerEffects(context).single()
        assertTrue(robot.provide().filterGraph.startsWith("afftfilt"))
        // Transitions are not licensed per id.
        assertEquals(10, VideoEffectsHelper.takeAvailableTransitionEffects(context).size)

        assertEquals(FlashDrawable::class.java, VideoEffectsHelper.getClassByEffectId(103))
        // Speed 2 is licensed, so the effect is built with that speed.
        assertEquals(2f, VideoEffectsHelper.createSpeedEffect(2f).speed)
        // Slow motion (202) is not in the licence: its constructor refuses.
        assertThrows(IllegalArgumentException::class.java) { VideoEffectsHelper.createSpeedEffect(0.5f) }
        // glitch exists but is unlicensed; its constructor throws, and the reflective call wraps
        // that in InvocationTargetException.
        assertThrows(InvocationTargetException::class.java) { VideoEffectsHelper.createFxEffect(context, "glitch") }
        // An unknown id gives null instead of throwing.
        assertNull(VideoEffectsHelper.createFxEffect(context, "no_such_effect"))
    }
}
