package app.visualizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.webrtc.AudioTrackSink;

/**
 * The audio visualizer on its event channel of MainActivity's engine: the track it watches hands it
 * a 1125 Hz tone (FFT bin 12 at 48 kHz), which falls in the third of eight bars.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioVisualizerTest {
    @Test
    public void streamsBarsOfTheToneItIsGiven() {
        AtomicReference<Object> bars = new AtomicReference<>();
        AtomicReference<AudioTrackSink> sink = visualize("TR_1", bars);

        int t = 0;
        for (int frame = 0; frame < 10; frame++) {
            ByteBuffer pcm = ByteBuffer.allocate(480 * 2).order(ByteOrder.nativeOrder());
            for (int i = 0; i < 480; i++, t++) {
                pcm.putShort((short) (16000 * Math.sin(2 * Math.PI * 1125 * t / 48000.0)));
            }
            pcm.flip().order(ByteOrder.BIG_ENDIAN); // little-endian PCM in a buffer of WebRTC's default order
            sink.get().onData(pcm, 16, 48000, 1, 480, 0);
        }
        ShadowLooper.idleMainLooper();

        assertNotNull(bars.get());
        assertArrayEquals(new float[] {0, 0, 1, 0, 0, 0, 0, 0}, barValues(bars.get()), 0.01f);
    }

    /** A 10 ms frame after a 20 ms one: only the new frame's samples reach the spectrum. */
    @Test
    public void shorterFramesAfterALongerOneCarryNoOldSamples() {
        AtomicReference<Object> bars = new AtomicReference<>();
        AtomicReference<AudioTrackSink> sink = visualize("TR_2", bars);

        // 20 ms of a 3000 Hz tone (FFT bin 32, the seventh bar), then 10 ms frames of the 1125 Hz one.
        for (int frame = 0, t = 0; frame < 11; frame++) {
            int samples = frame == 0 ? 960 : 480;
            ByteBuffer pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.nativeOrder());
            for (int i = 0; i < samples; i++, t++) {
                pcm.putShort((short) (16000 * Math.sin(2 * Math.PI * (frame == 0 ? 3000 : 1125) * t / 48000.0)));
            }
            pcm.flip().order(ByteOrder.BIG_ENDIAN);
            sink.get().onData(pcm, 16, 48000, 1, samples, 0);
        }
        ShadowLooper.idleMainLooper();

        assertArrayEquals(new float[] {0, 0, 1, 0, 0, 0, 0, 0}, barValues(bars.get()), 0.01f);
    }

    /**
     * An eight-bar visualizer on a track with this id, listened to from Dart: each bar list that it
     * sends is put in bars. Gives the sink that the track hands its audio to.
     */
    private static AtomicReference<AudioTrackSink> visualize(String trackId, AtomicReference<Object> bars) {
        FlutterEngine engine = Robolectric.setupActivity(MainActivity.class).getFlutterEngine();
        AtomicReference<AudioTrackSink> sink = new AtomicReference<>();
        AudioTrackRegistry track = new AudioTrackRegistry() {
            @Override public String id() { return trackId; }
            @Override public void addSink(AudioTrackSink s) { sink.set(s); }
        };
        new AudioVisualizer(8, false, false, track, engine.getDartExecutor().getBinaryMessenger(), "bars");
        String channel = "io.livekit.audio.visualizer/eventChannel-" + trackId + "-bars";
        engine.getDartExecutor().getDartMessenger().setMessageHandler(channel, (message, reply) ->
                bars.set(StandardMethodCodec.INSTANCE.decodeEnvelope(message)));
        new MethodChannel(engine.getDartExecutor().getDartMessenger(), channel).invokeMethod("listen", null);
        return sink;
    }

    private static float[] barValues(Object bars) {
        float[] values = new float[8];
        for (int i = 0; i < 8; i++) {
            values[i] = ((Number) ((List<?>) bars).get(i)).floatValue();
        }
        return values;
    }
}
