/*
 * Writes WAV files that hold only a header and registers each path with Robolectric's extractor as
 * a raw audio track of a given duration. TrackDataValidatorImpl then judges a uri by scheme,
 * header format and that duration. The cases give acceptable, too short, unsupported format (a
 * non-PCM tag or a text file) and a network URL.
 */
package com.fenriro.sdk.core.media

import android.media.MediaFormat
import android.net.Uri
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidatorImpl
import com.fenriro.sdk.core.ext.getDescription
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * An audio track picked for the editor is checked by place, format (WAV header) and
 * duration (read by MediaExtractor, whose codec side is Robolectric's shadow here).
 */
@RunWith(RobolectricTestRunner::class)
class TrackValidationTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The header has RIFF size 36 (with no data) and a 16-byte fmt chunk. It holds the format tag,
     * 2 channels and 44,100 Hz, with byte rate 44,100 × 4, block align 4 and 16 bits. The data
     * length is 0.
     */
    private fun wav(name: String, format: Short, durationUs: Long): File {
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(format).putShort(2).putInt(44_100)
            .putInt(44_100 * 4).putShort(4).putShort(16)
            .put("data".toByteArray()).putInt(0)
        // The file holds no samples, so its duration can only come from the track registered
        // below.
        val file = File(app.cacheDir, name).apply { writeBytes(header.array()) }
        val audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44_100, 2)
            .apply { setLong(MediaFormat.KEY_DURATION, durationUs) }
        // The registration is keyed by the file's path, so an extractor opened on that file sees
        // this format and duration.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), audio, ByteArray(0))
        return file
    }

    @Test
    fun tracksAreCheckedByPlaceFormatAndDuration() {
        val validator = TrackDataValidatorImpl(DurationExtractor(video = false))
        val song = wav("song.wav", WavHeader.WAV_FORMAT_PCM, 5_000_000)
        // Format 1 (WAV_FORMAT_PCM), 2 channels, 44,100 Hz and 16 bits are read back as written.
        assertEquals(WavHeader(1, 2, 44_100, 16), WavHeaderReader.read(song.path))
        // 5,000,000 µs is 5 s, so the limits in ms pass at 3,000 and fail at 6,000.
        assertEquals(TrackDataValidationResult.ACCEPTABLE, validator.validateByUri(Uri.fromFile(song), 3_000))
        assertEquals(TrackDataValidationResult.MIN_DURATION, validator.validateByUri(Uri.fromFile(song), 6_000))

        // This header has a format tag other than PCM and is refused even though its 5 s would
        // pass.
        val float = wav("float.wav", 3, 5_000_000)
        assertEquals(TrackDataValidationResult.UNSUPPORTED_FORMAT, validator.validateByUri(Uri.fromFile(float), 3_000))
        // An https uri is refused as a network URL even with a minimum of 0.
        assertEquals(TrackDataValidationResult.NETWORK_URL, validator.validateByUri(Uri.parse("https://localhost/a.mp3"), 0))
        val text = File(app.cacheDir, "notes.txt").apply { writeText("x") }
        // A file without a WAV header is refused as unsupported, whatever its length.
        assertEquals(TrackDataValidationResult.UNSUPPORTED_FORMAT, validator.validateByUri(Uri.fromFile(text), 0))
        assertEquals("The audio track is too short.", TrackDataValidationResult.MIN_DURATION.getDescription(app))
    }
}
