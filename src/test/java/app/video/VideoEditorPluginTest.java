package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.DartSide;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * video_editor, from MainActivity's engine, on a clip that Robolectric's extractor holds: mute copies
 * only its video samples; trim reaches the transcoder's encoder surface (codec and GL), which only a
 * device has, so here its transcode fails twice and the call answers null.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorPluginTest {
    @Test
    public void mutesAndTrimsAClip() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FlutterEngine engine = activity.getFlutterEngine();
        File clipFile = new File(activity.getCacheDir(), "clip.mp4");
        clipFile.createNewFile();
        String clip = clipFile.getPath();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[3000]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[500]);
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");

        Map<String, Object> mute = new HashMap<>();
        mute.put("url", clip);
        String muted = (String) DartSide.call(engine, "video_editor", "mute", mute).value;
        assertTrue(muted.endsWith(".mp4"));
        assertEquals(3000, new File(muted).length());

        // Trim: a video-only clip (Robolectric's extractor selects one track at a time), opened by
        // the transcoder through its file descriptor.
        File silentFile = new File(activity.getCacheDir(), "silent.mp4");
        silentFile.createNewFile();
        String silent = silentFile.getPath();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(silent), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[3000]);
        ShadowMediaMetadataRetriever.addMetadata(silent, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        DataSource.setFileDescriptorTransform((fd, offset) -> silent);
        Map<String, Object> trim = new HashMap<>();
        trim.put("url", silent);
        trim.put("start_time", 1.9);
        trim.put("end_time", 3.0);
        DartSide.Answer answer = DartSide.call(engine, "video_editor", "trim", trim);
        for (int i = 0; i < 500 && !answer.answered; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(answer.answered);
        assertNull(answer.value);
        VideoEditorPlugin plugin = (VideoEditorPlugin) engine.getPlugins().get(VideoEditorPlugin.class);
        assertEquals(2, plugin.getScaleFlag()); // failed once as it is, once scaled to 1280x720
    }
}
