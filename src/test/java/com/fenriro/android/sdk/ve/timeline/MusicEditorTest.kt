package com.fenriro.android.sdk.ve.timeline

import android.Manifest
import android.net.Uri
import android.util.Range
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.ve.timeline.TimelineTestKoin.idle
import com.fenriro.android.sdk.ve.timeline.TimelineTestKoin.media
import com.fenriro.android.sdk.ve.timeline.TimelineTestKoin.waitFor
import com.fenriro.android.sdk.ve.timeline.music.EditEqualizerEffectsBottomSheet
import com.fenriro.android.sdk.ve.timeline.music.EditTrackBottomSheet
import com.fenriro.android.sdk.ve.timeline.music.MusicEditorFragment
import com.fenriro.android.sdk.ve.timeline.music.MusicEditorViewModel
import com.fenriro.android.sdk.ve.timeline.music.MusicEditorViewModel.ViewState
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration
import java.util.UUID

/**
 * Job 1: the music and voice-over editor, opened as the flow's music launcher opens it: add a track
 * (a too short one is refused), trim it, fade and turn it down, record a voice-over (a WAV file),
 * give it an equalizer (only the licensed ones are offered; ffmpeg is a copying script here), save.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class, StereoMicrophone::class])
class MusicEditorTest {

    private val playback = """"veApi": {"playbackApi": {"isEnabled": true}}"""

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.reset()
    }

    @Test
    fun addTrimFadeRecordEqualizeAndSave() {
        TestLicense.install("""{"veSdk": {}, $playback}""")
        TimelineTestKoin.start()
        val video = media("clip.mp4", 10_000, "video/avc")
        val ranges = VideoRangeList(listOf(VideoRecordRange(durationMs = 10_000, speed = 1f, sourceUri = Uri.fromFile(video),
            type = VideoSourceType.GALLERY, pipApplied = false, containsAudio = true)))
        var (host, editor, model) = open(ranges)

        // A track shorter than the editor's minimum is refused; a long enough one goes on the timeline.
        TimelineTestKoin.pickedTrack = TrackData(UUID.randomUUID(), "Short", Uri.fromFile(media("short.aac", 1_000)))
        click(action(editor, R.string.action_add_music_track))
        assertEquals(0, model.effects.size)
        TimelineTestKoin.pickedTrack = TrackData(UUID.randomUUID(), "Song", Uri.fromFile(media("song.aac", 6_000)))
        click(action(editor, R.string.action_add_music_track))
        waitFor { model.effects.firstOrNull()?.waveData != null }
        assertEquals(6_000L, model.effects.single().effectDurationMs)

        // Trim to 20..70 % with a 1 s fade-in at half volume.
        click(action(editor, R.string.action_edit))
        val track = editor.childFragmentManager.findFragmentByTag("EditTrackBottomSheet") as EditTrackBottomSheet
        track.requireView().findViewById<SeekBar>(R.id.fadeInSeekBar)!!.progress = 1_000
        track.requireView().findViewById<SeekBar>(R.id.volumeSeekBar)!!.progress = 50
        model.setPositionOf(Range(20f, 70f))
        track.dismiss()
        idle()
        val trimmed = model.effects.single()
        assertEquals(1_200L to 3_000L, trimmed.startOnSourceMs to trimmed.effectDurationMs)
        assertEquals(1_000L, trimmed.fadeEffect.fadeInDurationMs)
        assertEquals(0.5f, trimmed.volume)

        // Voice-over from 5 s: the countdown ends, the take runs while the video plays to 7.5 s.
        shadowOf(host.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        model.setVideoPosition(5_000, true, false)
        waitFor { model.videoPosition.value == 5_000 }
        click(action(editor, R.string.action_add_voice_recording))
        assertEquals(ViewState.START_VOICE_RECORDING, model.getViewStateLive().value)
        val record = editor.requireView().findViewById<View>(R.id.timelineEffectEditorVoiceRecordingBtn)!!
        click(record)
        waitFor { model.isVoiceRecording() }
        model.videoPosition.postValue(7_500)
        idle()
        click(record)
        waitFor { model.voiceRecord != null }
        val wav = File(model.voiceRecord!!.voiceRecordingFilepath)
        assertEquals("RIFF", wav.readBytes().copyOfRange(0, 4).decodeToString())
        // Done keeps the take: it goes on the timeline where it was recorded.
        TimelineTestKoin.decodes(wav, 2_500, "audio/raw")
        click(editor.requireView().findViewById(com.fenriro.sdk.veui.R.id.playbackControllerDoneButton)!!)
        waitFor { model.effects.size == 2 }
        val voice = model.effects.single { it.type == MusicEffectType.VOICE }
        assertEquals(5_000L to 2_500L, voice.startOnTimelineMs to voice.effectDurationMs)

        // Without a licensed equalizer the sheet offers only "None".
        model.selectEffect(voice)
        click(action(editor, R.string.action_effects))
        assertEquals(1, model.getTimelineActions().value!!.size)
        (editor.childFragmentManager.findFragmentByTag("EditEqualizerEffectsBottomSheet") as EditEqualizerEffectsBottomSheet).dismiss()

        // Saved: both effects are in the session file.
        click(editor.requireView().findViewById(com.fenriro.sdk.veui.R.id.playbackControllerDoneButton)!!)
        assertEquals(2, SessionJsonSerializer.deserializeMusicEffects(model.sessionHelper.sessionParamsFile).size)
        assertFalse(editor.isAdded)

        // With the echo equalizer licensed, it is offered and applied: ffmpeg writes the new sound.
        TestLicense.install("""{"veSdk": {"ppEffects": [302]}, $playback}""")
        ffmpegCopies()
        open(ranges).let { (_, reopened, reopenedModel) -> editor = reopened; model = reopenedModel }
        waitFor { model.effects.size == 2 }
        model.selectEffect(model.effects.single { it.type == MusicEffectType.VOICE })
        click(action(editor, R.string.action_effects))
        val echo = model.getTimelineActions().value!!.single { it.data.effect.path == "echo" }
        model.toggleEqualizer(echo.data)
        waitFor { model.effects.single { it.type == MusicEffectType.VOICE }.equalizerEffect != null }
        assertTrue(model.effects.single { it.type == MusicEffectType.VOICE }.playUri.path!!.contains("transformed_"))
    }

    private fun open(ranges: VideoRangeList): Triple<TimelineHostActivity, Fragment, MusicEditorViewModel> {
        val host = Robolectric.buildActivity(TimelineHostActivity::class.java).setup().get()
        val editor = host.open(MusicEditorFragment.newInstance(ranges), "MusicEditorFragment")
        return Triple(host, editor, host.getViewModel())
    }

    /** The ffmpeg tool the SDK ships, as a script that copies its input to its output. */
    private fun ffmpegCopies() {
        File(TimelineTestKoin.app.applicationInfo.nativeLibraryDir, "libffmpegbnbexec.so").apply {
            parentFile!!.mkdirs()
            writeText("#!/bin/sh\nwhile [ \"$1\" != \"-i\" ]; do shift; done\nsrc=\$2\nfor last; do :; done\n/bin/cp \"\$src\" \"\$last\"\n")
            setExecutable(true)
        }
    }

    private fun action(editor: Fragment, name: Int): View {
        val list = editor.requireView().findViewById<RecyclerView>(R.id.timelineEffectEditorActionsRecyclerView)!!
        val text = editor.getString(name)
        val views = (0 until list.childCount).map { list.getChildAt(it) }
        println("ACTIONS " + views.map { it.findViewById<TextView>(R.id.textView)!!.text } + " count=" + list.adapter?.itemCount + " w=" + list.width)
        return views.first { it.findViewById<TextView>(R.id.textView)!!.text == text }
    }

    private fun click(view: View) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
        idle()
    }
}
