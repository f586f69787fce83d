/*
 * Checks, under Robolectric, how a video source is probed and placed into the composition, and how
 * audio is coded, mixed, read and timed. The first test gives the shadow metadata reader values
 * for a file uri and sets that uri as the load source. It then marks the editor ready and waits
 * for the worker thread before it reads LoadState, VideoState and VideoCompositionSettings. The
 * second test registers a copying AAC encoder before it builds an AudioCodec, then checks sample
 * mixing, successive track reads and PCM duration.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import ly.img.android.BRIVATIXProduct
import ly.img.android.pesdk.backend.encoder.AudioCodec
import ly.img.android.pesdk.backend.encoder.MultiAudio
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PcmPart
import ly.img.android.pesdk.utils.ThreadUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** The video and audio sources, coders and mixing, as far as the platform's media classes run here. */
@RunWith(RobolectricTestRunner::class)
class MediaSourcesTest {

    @Test
    fun aVideoSourceIsLoadedIntoTheComposition() {
        val app = RuntimeEnvironment.getApplication()
        val video = Uri.parse("file:///sdcard/clip.mp4")
        // The shadow keys its metadata by this data source, so the same uri given to LoadSettings
        // below finds these values.
        val source = DataSource.toDataSource(app, video)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360")
        // The 90 degree rotation makes the loaded size swap: the 640 by 360 frame is expected back
        // as 360 wide and 640 high.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90")
        // The duration is given in milliseconds: 2000 ms is expected back as 2_000_000_000 ns.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")

        val handler = StateHandler(app, BRIVATIXProduct.VESDK, SettingsList(BRIVATIXProduct.VESDK))
        val loadState = handler.getStateModel(LoadState::class.java)
        val composition = handler.getSettingsModel(VideoCompositionSettings::class.java)
        handler.getSettingsModel(LoadSettings::class.java).source = video
        handler.getStateModel(EditorShowState::class.java).callReady()
        // This task is queued behind the load work, and the states below are read only after it
        // has run, within 10 seconds.
        val worker = CountDownLatch(1)
        ThreadUtils.getWorker().addTask(Runnable { worker.countDown() })
        assertTrue(worker.await(10, TimeUnit.SECONDS))

        assertEquals(LoadState.SourceType.VIDEO, loadState.sourceType)
        assertEquals(360, loadState.sourceSize.width)
        assertEquals(640, loadState.sourceSize.height)
        assertEquals(2_000_000_000L, handler.getStateModel(VideoState::class.java).durationInNano)
        assertEquals(1, composition.getCompositionParts().size)
        // The single part starts at 0, so 1.5 s of composition time is also 1.5 s of the part's
        // local time.
        assertEquals(1_500_000_000L, composition.getPartAt(1_500_000_000L)!!.getLocalTime(1_500_000_000L))
        // 3 s lies past the part's 2 s end, so no part index is found and -1 comes back.
        assertEquals(-1, composition.getPartIndexAt(3_000_000_000L))
    }

    @Test
    fun audioIsEncodedAndMixed() {
        // The shadow AAC codec copies each input buffer to its output and uses 1024 byte input and
        // output buffers. It is registered before AudioCodec is made.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(1024, 1024) { input, output -> output.put(input) })
        val codec = AudioCodec(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44100, 2))
        codec.start()
        // A timeout of 0 asks for an input buffer without waiting, so a non-negative index shows
        // that one was free at once.
        assertTrue(codec.dequeueInputBuffer(0) >= 0)
        codec.stop()
        codec.release()

        // Two loud samples mix to the 16 bit maximum, not past it.
        assertEquals(32767, MultiAudio.mixSample(30000.toShort(), 10000.toShort()))
        // A second read of a track goes on after the last sample taken.
        val track = MultiAudio.createTrack(48000).apply { write(shortArrayOf(1, 2, 3, 4, 5, 6), 0) }
        val read = ShortArray(2)
        track.get16BitSamples(read, 48000)
        // The first read took 1 and 2, so this second read of two samples yields 3 and 4.
        track.get16BitSamples(read, 48000)
        assertArrayEquals(shortArrayOf(3, 4), read)
        // One second of 16 bit stereo at 44.1 kHz.
        assertEquals(1_000_000_000L, PcmPart.howLongIs(176_400, 44100, 2))
    }
}
