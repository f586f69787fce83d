/*
 * Exercises the record plugin's message channel from MainActivity's engine against a Robolectric
 * microphone whose source fills every read with the same 16-bit sample. A single recorder, id r1,
 * goes through creation, the permission prompt, encoder and input-device queries, refused
 * configurations, a WAV recording with pause and resume, a cancelled recording and disposal. Each
 * step is checked by the plugin's answer or by the file left on disk. The microphone source is
 * static in ShadowAudioRecord, so it is cleared after each test to keep it out of other tests.
 */
package recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.DartSide;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/** The record handler, from MainActivity's engine, with a microphone that hears a steady tone. */
@RunWith(RobolectricTestRunner.class)
public class RecordPluginTest {
    static final String CHANNEL = "com.llfbandit.record/messages";

    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Builds the arguments for one call: recorderId r1 every time, followed by the given name and
     * value pairs. For example, args("encoder", "wav") gives {recorderId=r1, encoder=wav}.
     */
    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        map.put("recorderId", "r1");
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** An input device; the builder leaves its port without the source role. */
    static AudioDeviceInfo source(int type) {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        ReflectionHelpers.setField(ReflectionHelpers.getField(device, "mPort"), "mRole", 1);
        return device;
    }

    @Test
    public void recordsAWavFileAndAnswersEachCall() throws Exception {
        // Samples of 0x4000, half of full scale: -6 dBFS.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Writes little-endian samples with low byte 0 and high byte 0x40, so each sample
                // is 0x4000 = 16384. The loop stops one byte short of the end, so an odd size
                // leaves its last byte untouched.
                for (int i = offset; i < offset + size - 1; i += 2) {
                    buffer[i] = 0;
                    buffer[i + 1] = 0x40;
                }
                try {
                    // Each read takes about 5 ms, so the 100 ms recording below spans roughly
                    // twenty reads.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Reports the whole requested size as read, so the recorder takes every byte in
                // the buffer.
                return size;
            }
        });
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FlutterEngine engine = activity.getFlutterEngine();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Two inputs are offered, a built-in microphone and a telephony device; listInputDevices
        // below answers with only one of them.
        shadowOf(audio).setInputDevices(Arrays.asList(source(AudioDeviceInfo.TYPE_BUILTIN_MIC), source(AudioDeviceInfo.TYPE_TELEPHONY)));

        // Without recorderId even create is refused, and any call for an id not yet created gets
        // the not-created error.
        assertEquals("Call missing mandatory parameter recorderId.", DartSide.call(engine, CHANNEL, "create", new HashMap<>()).errorMessage);
        assertEquals("Recorder has not yet been created or has already been disposed.", DartSide.call(engine, CHANNEL, "isRecording", args()).errorMessage);
        assertTrue(DartSide.call(engine, CHANNEL, "create", args()).answered);

        // The permission is asked for; the answer comes with the activity's permission result.
        DartSide.Answer permission = DartSide.call(engine, CHANNEL, "hasPermission", args());
        assertFalse(permission.answered);
        // The grant reaches the plugin through the activity's permission result, and the pending
        // hasPermission reply then becomes true.
        activity.onRequestPermissionsResult(1001, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(true, permission.value);

        assertEquals(true, DartSide.call(engine, CHANNEL, "isEncoderSupported", args("encoder", "wav")).value);
        assertEquals(false, DartSide.call(engine, CHANNEL, "isEncoderSupported", args("encoder", "aacLc")).value); // no codec here
        List<?> inputs = (List<?>) DartSide.call(engine, CHANNEL, "listInputDevices", args()).value;
        assertEquals(1, inputs.size());
        assertTrue(((Map<?, ?>) inputs.get(0)).get("label").toString().startsWith("robolectric (")); // telephony left out

        // An encoder name the plugin does not know gives the same configuration error that the
        // legacy streaming case gives below.
        assertEquals("Cannot create recording configuration.", DartSide.call(engine, CHANNEL, "start", args("encoder", "mp5")).errorMessage);
        // The legacy recorder can't stream: the refusal comes back as an error.
        assertEquals("Cannot create recording configuration.", DartSide.call(engine, CHANNEL, "startStream",
                args("encoder", "pcm16bits", "androidConfig", Map.of("useLegacy", true))).errorMessage);
        File wav = new File(activity.getCacheDir(), "take.wav");
        // Starts a 16 kHz mono WAV recording in the cache directory; the answer to start itself is
        // not checked.
        DartSide.call(engine, CHANNEL, "start", args("encoder", "wav", "path", wav.getPath(), "sampleRate", 16000, "numChannels", 1));
        assertEquals(true, DartSide.call(engine, CHANNEL, "isRecording", args()).value);
        Thread.sleep(100);
        Map<?, ?> amplitude = (Map<?, ?>) DartSide.call(engine, CHANNEL, "getAmplitude", args()).value;
        // 20·log10(16384 / 32768) = 20·log10(0.5) ≈ -6.02, which is the level of every sample the
        // source supplies.
        assertEquals(-6.02, (Double) amplitude.get("current"), 0.01);
        DartSide.call(engine, CHANNEL, "pause", args());
        assertEquals(true, DartSide.call(engine, CHANNEL, "isPaused", args()).value);
        DartSide.call(engine, CHANNEL, "resume", args());
        assertEquals(false, DartSide.call(engine, CHANNEL, "isPaused", args()).value);
        // stop answers with the path of the finished file.
        assertEquals(wav.getPath(), DartSide.call(engine, CHANNEL, "stop", args()).value);
        assertEquals(false, DartSide.call(engine, CHANNEL, "isRecording", args()).value);
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // A WAV file begins with the RIFF tag and a 44-byte header, so byte 45 is the high byte of
        // the first 16-bit sample, 0x40.
        assertEquals("RIFF", new String(bytes, 0, 4));
        assertTrue(bytes.length > 44);
        assertEquals(0x40, bytes[45]);

        // A cancelled recording leaves no file; a disposed recorder is gone.
        File dropped = new File(activity.getCacheDir(), "dropped.wav");
        DartSide.call(engine, CHANNEL, "start", args("encoder", "wav", "path", dropped.getPath()));
        DartSide.call(engine, CHANNEL, "cancel", args());
        assertFalse(dropped.exists());
        DartSide.call(engine, CHANNEL, "dispose", args());
        assertTrue(DartSide.call(engine, CHANNEL, "isRecording", args()).errorMessage.startsWith("Recorder has not yet been created"));
    }
}
