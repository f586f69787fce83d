/*
 * Exercises the editor layer's data classes against a Koin graph from VeUiTestKoin with two
 * overrides: a network interceptor that passes each request straight on, and a music extractor
 * that derives a WAV's length from its file size. The tests cover saving and restoring a session,
 * the effects repository with undo and cancel, AutoCut's track list, captions against a
 * MockWebServer, and the voice recorder. The recorder runs on a shadowed AudioRecord whose reads
 * go through one static lambda. Each recorder test sets that lambda through voiceRecorder before
 * recording starts.
 */
package com.fenriro.sdk.veui

import android.media.AudioRecord
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.ve.FfmpegTools
import com.fenriro.sdk.ve.media.WavWriter
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import android.os.ParcelUuid
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.HardwareClassTest
import com.fenriro.sdk.core.license.TestLicense
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.data.VoiceRecorderErrorListener
import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import com.fenriro.sdk.veui.data.captions.CaptionsLoader
import com.fenriro.sdk.veui.data.captions.CaptionsUploadResult
import com.fenriro.sdk.veui.data.captions.LoadCaptionsResult
import com.fenriro.sdk.veui.data.transitions.EmptyTransitionDrawable
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutTheme
import com.fenriro.sdk.veui.domain.SerializableAutoCutThemeParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.Stack
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

/**
 * Adds the Microphone shadow to the shared hardware shadows, so every AudioRecord in these tests
 * reads through it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class, EditorDataTest.Microphone::class])
class EditorDataTest {

    private val server = MockWebServer()

    /**
     * Koin, the installed license and the mock server are all reset, so no state carries into the
     * next test.
     */
    @After
    fun tearDown() {
        stopKoin()
        TestLicense.reset()
        server.shutdown()
    }

    /**
     * The start call's own result is ignored; the graph is read back from the global context.
     */
    private fun koin() = VeUiTestKoin.start(module {
        single<Interceptor>(named("networkAvailabilityInterceptor")) { Interceptor { it.proceed(it.request()) } }
        single<MusicDataExtractor> { object : MusicDataExtractor { // the flow's, measuring the WAVs here by their size
            /**
             * Skips the 44-byte WAV header and divides by 88.2 bytes per millisecond (16-bit mono
             * at 44.1 kHz). The one-second tone below has 88200 data bytes: 88200 × 10 / 882 =
             * 1000 ms. Integer division rounds down.
             */
            override fun extractDurationMs(uri: Uri) = (File(uri.path!!).length() - 44) * 10 / 882
            /**
             * No raw data is returned, so nothing here can build a waveform from this extractor.
             */
            override suspend fun extractRawData(uri: Uri, reduce: Boolean) = null
        } }
    }).let { GlobalContext.get() }

    /** The microphone, its reads answered by [read] (record, buffer, bytes asked); Robolectric's gives a minimum buffer no stereo frame fits. */
    @Implements(AudioRecord::class)
    class Microphone {
        /**
         * The shadowed record is handed to the read lambda, so a test can reach the real
         * AudioRecord; the marker test uses this.
         */
        @RealObject lateinit var record: AudioRecord

        /**
         * The offset and blocking flag are ignored. Whatever the lambda returns is reported as the
         * read's result, whether a byte count or an error code.
         */
        @Implementation
        fun native_read_in_byte_array(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean) = read(record, audioData, sizeInBytes)

        companion object {
            // The default claims that every requested byte was read and leaves the buffer
            // untouched. It is a static field, so a value set by one test stays until another test
            // replaces it.
            var read: (AudioRecord, ByteArray, Int) -> Int = { _, _, size -> size }

            @JvmStatic
            @Implementation
            fun native_get_min_buff_size(sampleRateInHz: Int, channelCount: Int, audioFormat: Int) = 3584
        }
    }

    /** The editor's voice recorder, prepared on the [Microphone] answering with [read], counting [errors]. */
    private fun voiceRecorder(errors: AtomicInteger, read: (AudioRecord, ByteArray, Int) -> Int) = koin().get<VoiceRecorder>().apply {
        // Set before prepare and before any recording, so the first read already goes through the
        // new lambda.
        Microphone.read = read
        // Each reported error increments the counter the caller passed in.
        prepare(object : VoiceRecorderErrorListener { override fun onError(error: Throwable) { errors.incrementAndGet() } })
    }

    /** The session helper and serializer save the editor's videos and object effects and restore them. */
    @Test
    fun sessionSavesAndRestoresVideosAndEffects() {
        val koin = koin()
        val sessions = koin.get<EditorSessionHelper>()
        val video = VeUiTestKoin.video(4000)
        sessions.saveEditorSession(listOf(video))
        // single() also checks that exactly one video record came back.
        val restored = sessions.getLastEditorSession()!!.videoRecords.single()
        assertEquals(video.sourceUri, restored.sourceUri)
        assertEquals(4000L, restored.durationMs)

        val sticker = SerializableObjectEffectParams.Sticker(
            ParcelUuid(UUID.randomUUID()), ObjectEffectCoordinatesParams(0.1f, 0.2f, 0.3f, 0.4f, 1f, 90f),
            500, 1500, 0, 7L, Uri.parse("file:///s.gif"), "cat", false, ""
        )
        SessionJsonSerializer.serializeObjectEffects(sessions.sessionParamsFile, listOf(sticker))
        // The sticker must come back equal to the one written, field by field.
        assertEquals(listOf(sticker), SessionJsonSerializer.deserializeEditorEffects(sessions.sessionParamsFile).objectEffects)

        // Music shorter than the video is repeated into a WAV in the session (decoded by the SDK's ffmpeg).
        FfmpegTools.install(VeUiTestKoin.app)
        val tone = File(VeUiTestKoin.app.filesDir, "tone.wav")
        // 88200 bytes are 44100 16-bit samples, one second at 44.1 kHz; the byte pattern repeats
        // every 7 bytes.
        WavWriter.makeWav(tone, ByteArray(88200) { (it % 7).toByte() }, 1, 44100) // 1 s, mono
        val uri = Uri.fromFile(tone)
        // The extractor is told the track lasts 1,000,000 µs, the same one second.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(VeUiTestKoin.app, uri, null),
            MediaFormat.createAudioFormat("audio/raw", 44100, 1).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000L) }, ByteArray(0))
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(VeUiTestKoin.app, uri), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/wav")
        // The music is 1 s long and the effect asks for 2500 ms, so the source has to repeat to
        // fill it.
        val music = sessions.buildEditorMusicEffect(TrackData(UUID.randomUUID(), "Tone", uri), 0, 0, 2500, 0) as EditorMusicEffect
        assertEquals(2500L, music.effectDurationMs)
        assertEquals(2525.0, music.sourceDurationMs.toDouble(), 30.0) // the decoded buffer keeps 1% to spare
        // Playback uses a new WAV file, while the effect still records the uri it was built from.
        assertTrue(music.playUri.path!!.endsWith(".wav"))
        assertEquals(uri, music.initialUri)

        sessions.clearEditorSession()
        assertNull(sessions.getLastEditorSession())
    }

    /** The effects store keeps the applied effects, and undo and cancel give back what was done. */
    @Test
    fun effectsStoreAndUndo() {
        val repository = koin().get<EffectsRepository>()
        val first = EmptyTransitionDrawable()
        val second = EmptyTransitionDrawable()
        repository.addEffect(VisualTimedEffect(first))
        // Looking up the drawable's uuid finds the timed effect that wraps it.
        assertEquals(first, repository.findEffect(first.uuid)!!.drawable)

        // The helper is built over the effects the repository already holds, here first.
        val actions = ActionEffectsHelper(repository.visualEffects(), 0)
        actions.put(second, 0)
        assertTrue(actions.containsChanges())
        assertEquals(second, actions.undo())
        // After undoing the only put, nothing counts as applied; the first effect, already in the
        // repository beforehand, does not count.
        assertFalse(actions.containsAppliedEffects())
        actions.put(second, 0)
        val cancel = actions.cancel()
        // Cancel returns the steps to revert, which here is just the one effect put since the last
        // undo.
        assertEquals(listOf(second), cancel.map { it.effect })

        // Removal reports true when an effect with that uuid was there.
        assertTrue(repository.removeEffect(first.uuid))
        assertNull(repository.findEffect(first.uuid))
    }

    /** AutoCut's music list is the session's theme tracks, also when no music is applied yet. */
    @Test
    fun autoCutTracksWithoutMusic() = runBlocking {
        val koin = koin()
        val theme = SerializableAutoCutTheme("t1", "Theme", "Artist", "t1.mp3", "", "", 1000, emptyList())
        // Only the themes are written to the session; no music effect exists, which is the case
        // under test.
        SessionJsonSerializer.serializeAutoCutThemes(koin.get<EditorSessionHelper>().sessionParamsFile, SerializableAutoCutThemeParams(0, listOf(theme)))
        val helper = koin.get<AutoCutMusicHelper>()
        // The tracks are loaded before the flow is read, so its first value already holds the
        // theme.
        helper.loadMusicTracks()
        assertEquals(listOf("t1"), helper.autoCutMusicResult.first().map { it.id })
    }

    /** Captions go up to the captions server named in the extras and come back as text. */
    @Test
    fun captionsUploadAndTranscribe() = runBlocking {
        val koin = koin()
        // The upload and transcribe URLs both point at the mock server, so no request leaves the
        // test.
        koin.get<CaptionsApiService>().initialize(bundleOf(
            CaptionsApiService.ARG_CAPTIONS_UPLOAD_URL to server.url("/upload").toString(),
            CaptionsApiService.ARG_CAPTIONS_TRANSCRIBE_URL to server.url("/transcribe").toString(),
            CaptionsApiService.ARG_API_KEY to "k"
        ))
        val loader = koin.get<CaptionsLoader>()
        val audio = File(VeUiTestKoin.app.filesDir, "a.mp4").apply { writeText("audio") }

        // The mock server answers in enqueue order, so each response is queued just before the
        // call that consumes it.
        server.enqueue(MockResponse().setHeader("x-transcribe-id", "job1"))
        val uploaded = loader.upload(audio, CaptionsLanguage.ENGLISH, "k")
        assertEquals("job1", (uploaded as CaptionsUploadResult.Success).location)
        val put = server.takeRequest()
        assertEquals("PUT", put.method)
        // The file name is appended to the upload URL, and the key goes in the query.
        assertEquals("/upload/a.mp4?key=k", put.path)

        server.enqueue(MockResponse().setBody("""{"text": "hi", "segments": [{"start": 500, "end": 1000, "word": "hi"}]}"""))
        val text = loader.transcribe("job1") as LoadCaptionsResult.Success
        assertEquals("hi", text.response.segments.single().word)
        // The transcribe request carries the key, the job id from the upload and a keep-alive
        // flag.
        assertEquals("/transcribe?api_key=k&key=job1&keep_alive=1", server.takeRequest().path)

        server.enqueue(MockResponse().setResponseCode(204))
        // An empty 204 answer maps to NoContent and a 404 to NotFound, neither of them Success.
        assertEquals(LoadCaptionsResult.NoContent, loader.transcribe("job2"))
        server.enqueue(MockResponse().setResponseCode(404))
        assertEquals(LoadCaptionsResult.NotFound, loader.transcribe("job3"))
    }

    /** A take whose microphone reads fail reports the failure once and stops reading. */
    @Test
    fun voiceRecorderStopsAtAReadError() {
        val errors = AtomicInteger()
        // Every read fails with a dead-object code.
        val recorder = voiceRecorder(errors) { _, _, _ -> AudioRecord.ERROR_DEAD_OBJECT }
        recorder.startRecording(10_000) {}
        // The pause gives the recording thread time to hit the failing read, possibly more than
        // once.
        Thread.sleep(300)
        recorder.release()
        // One error is counted, not one for each failed read.
        assertEquals(1, errors.get())
    }

    /** A take keeps just the bytes each read gave, also when a read gives fewer than asked. */
    @Test
    fun voiceRecorderKeepsOnlyTheBytesRead() {
        val reads = AtomicInteger()
        // The first three reads each fill and report 100 bytes of 1. Every read after that reports
        // 0 bytes.
        val recorder = voiceRecorder(AtomicInteger()) { _, data, _ -> if (reads.incrementAndGet() > 3) 0 else 100.also { data.fill(1, 0, it) } }
        recorder.startRecording(10_000) {}
        // Waits for a fourth read, by which time all three reads with data are done.
        while (reads.get() <= 3) Thread.sleep(10)
        recorder.stopRecording()
        // 3 × 100 = 300 bytes of 1, although each buffer offered was larger than 100 bytes.
        assertEquals(List(300) { 1.toByte() }, recorder.recordedBytesArray.toList())
        recorder.release()
    }

    /** The max-duration marker trims the take to the duration, also when it comes while a read is under way. */
    @Test
    fun voiceRecorderMarkerTrimsWhileReading() {
        val reads = AtomicInteger()
        val readEnds = CountDownLatch(1)
        var microphone: AudioRecord? = null
        // The second read blocks on the latch, so a read is still under way when the marker fires.
        // Each read also captures the record for the reflection call below.
        val recorder = voiceRecorder(AtomicInteger()) { record, _, size -> microphone = record; if (reads.incrementAndGet() == 2) readEnds.await(); size }
        recorder.startRecording(10) {} // 441 stereo frames, 1764 bytes; each read gives 1792
        while (reads.get() < 2) Thread.sleep(10)
        // The marker is fired by calling the listener stored in AudioRecord's private field.
        ReflectionHelpers.getField<AudioRecord.OnRecordPositionUpdateListener>(microphone, "mPositionListener").onMarkerReached(microphone)
        // Releasing the latch lets the blocked second read return its full size after the marker.
        readEnds.countDown()
        Thread.sleep(300)
        // The first read alone gave 1792 bytes, so the take holds exactly 1764 only because the
        // marker trimmed it.
        assertEquals(1764, recorder.recordedBytesArray.size)
        recorder.release()
    }
}
