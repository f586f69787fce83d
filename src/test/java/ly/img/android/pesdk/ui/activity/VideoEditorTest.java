/*
 * Robolectric tests for the video editor activity. media() registers a URI with Robolectric's
 * shadow metadata retriever and media extractor: a length, a 160x90 frame size for videos, and a
 * raw PCM track filled with one sample value. Exports and previews then carry samples a test can
 * find again, which count() does in an exported file. The export test installs pass-through codecs
 * and checks the mixed samples, and the preview test counts samples through the SoundTrack shadow.
 * The tools test licenses features mid-test and walks trim, library, composition, audio overlay
 * and composition trim. Two more tests round-trip a clip category and a trim-slider frame through
 * a Parcel.
 */
package ly.img.android.pesdk.ui.activity;

import static com.fenriro.sdk.ve.IdleUntilKt.idleUntil;
import static ly.img.android.pesdk.ui.EditorTestSupport.delivered;
import static ly.img.android.pesdk.ui.EditorTestSupport.license;
import static ly.img.android.pesdk.ui.EditorTestSupport.settle;
import static ly.img.android.pesdk.ui.EditorTestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ly.img.android.BRIVATIXProduct;
import ly.img.android.pesdk.backend.decoder.VideoSource;
import ly.img.android.pesdk.backend.model.AudioOverlay;
import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.VideoPart;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.EditorTestSupport;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAudio;
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel;
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel;
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel;
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel;
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel;
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem;
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem;
import ly.img.android.pesdk.ui.panels.item.VideoClipAddItem;
import ly.img.android.pesdk.ui.panels.item.VideoClipCategoryItem;
import ly.img.android.pesdk.ui.panels.item.VideoClipItem;
import ly.img.android.pesdk.ui.widgets.FrameItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.flutter.video_editor_sdk.FlutterVESDKActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The video editor opens a video; its trim, library, composition and audio overlay tools need the licence. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {

    /**
     * A file whose sound is 16 bit stereo samples of one value at 44.1 kHz and, given a frame size,
     * a 160x90 video (the media classes decode nothing here: the extractor hands the samples out).
     */
    static Uri media(String name, long durationInMillis, short sample, boolean video) {
        // Metadata is added only for videos; sound-only files such as the song get just the
        // extractor track.
        Uri uri = Uri.parse("file:///sdcard/" + name);
        if (video) {
            DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "90");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationInMillis));
        }
        // Size is 44,100 frames a second times 4 bytes (two 16 bit channels) times the seconds.
        // For 1000 ms that is 176,400 bytes, or 88,200 samples; for 3000 ms it is 529,200 bytes.
        ByteBuffer pcm = ByteBuffer.allocate((int) (44100 * 4 * durationInMillis / 1000)).order(ByteOrder.LITTLE_ENDIAN);
        while (pcm.hasRemaining()) pcm.putShort(sample);
        // The track is raw audio at 44.1 kHz with two channels. The tests that decode it first
        // register a raw audio decoder with ShadowMediaCodec.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, null),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44100, 2), pcm.array());
        return uri;
    }

    /** How often the 16 bit little endian sample stands in the file. */
    static int count(File file, short sample) throws Exception {
        // Reads the whole file and steps through it in 2 byte units from offset 0, so a sample
        // counts only where it starts at an even offset; an odd trailing byte is ignored. Example:
        // 88,200 aligned shorts of 1500 give 88,200.
        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int found = 0;
        while (data.remaining() >= 2) if (data.getShort() == sample) found++;
        return found;
    }

    /**
     * The export of two clips runs as long as both, with the clips' sound
     * and the audio overlay mixed into it. The platform's codecs and muxer are Robolectric's: the
     * codecs pass the bytes through (the sound's decoder too) and the muxer writes the samples one
     * after another, so the file holds the frames (YUV) and the sound (PCM) as the encoders got them.
     */
    @Test
    public void anExportOfTwoClipsRunsTheirLengthWithTheirSoundAndTheOverlay() throws Exception {
        // One pass-through config serves the AVC and AAC encoders and the raw audio decoder, so
        // bytes leave each codec as they came in.
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(40_000, 40_000, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, passThrough);
        // Only composition and audio are granted, and they are reset to none in finally.
        license(BRIVATIXProduct.VESDK, "composition", "audio");
        try {
            SettingsList settings = new SettingsList(BRIVATIXProduct.VESDK);
            settings.getSettingsModel(LoadSettings.class).setSource(media("first.mp4", 1000, (short) 1000, true));
            Activity caller = Robolectric.setupActivity(Activity.class);
            new VideoEditorBuilder(caller, FlutterVESDKActivity.class).setSettingsList(settings).startActivityForResult(caller, 3);
            // The controller is kept so the test can later drive the editor's life cycle to its
            // end.
            ActivityController<FlutterVESDKActivity> controller = Robolectric.buildActivity(FlutterVESDKActivity.class,
                delivered(shadowOf(caller).getNextStartedActivityForResult().intent)).setup();
            FlutterVESDKActivity editor = controller.get();
            settle();
            StateHandler handler = editor.getStateHandler();
            // Adds a second 1000 ms clip whose sound is 3000, which makes the composition 1 s + 1
            // s = 2,000,000,000 ns.
            handler.getSettingsModel(VideoCompositionSettings.class).addCompositionPart(new VideoPart(media("second.mp4", 1000, (short) 3000, true)));
            assertEquals(2_000_000_000L, handler.getStateModel(VideoState.class).getDurationInNano());
            // The 3000 ms song, with sample 500, is longer than the 2 s video. It is added as an
            // asset before it becomes the overlay.
            AudioTrackAsset song = new AudioTrackAsset("song", media("song.mp3", 3000, (short) 500, false));
            handler.getSettingsModel(AssetConfig.class).addAsset(new AbstractAsset[]{song});
            handler.getSettingsModel(AudioOverlaySettings.class).setAudioOverlay(new AudioOverlay(song));

            editor.findViewById(R.id.acceptButton).performClick();
            settle();
            File exported = new File(new EditorSDKResult(shadowOf(editor).getResultIntent()).getResultUri().getPath());
            // 30 frames a second for both seconds, and a second of each clip's sound with the song's laid over it.
            assertTrue(exported.length() >= 60 * 160 * 90 * 3 / 2 + 2 * 44100 * 4);
            // Each clip's sample plus the song's 500: 1000 + 500 = 1500 in the first second and
            // 3000 + 500 = 3500 in the second. Each second is 44,100 stereo frames, so 88,200
            // samples of each value.
            assertEquals(2 * 44100, count(exported, (short) 1500));
            assertEquals(2 * 44100, count(exported, (short) 3500));
            // The editor finished: Android destroys it, which ends the preview's sound that the export's end started again.
            controller.pause().stop().destroy();
            settle();
        } finally {
            license(BRIVATIXProduct.VESDK);
        }
    }

    /** Robolectric's AudioTrack, counting the 16 bit samples of one value written to it (its own counts only bytes). */
    @Implements(AudioTrack.class)
    public static class SoundTrack extends ShadowAudioTrack {
        /**
         * AtomicInteger, because the preview's writes and the test's reads can come from different
         * threads; it is static, so every instance of this shadow adds to it.
         */
        static final AtomicInteger heard = new AtomicInteger();

        /**
         * Counts the entries equal to 1234 in data from offset to offset+size, and reports all
         * size samples as written. 1234 is the sample the preview test's clip is filled with.
         */
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            for (int i = offset; i < offset + size; i++) if (data[i] == 1234) heard.incrementAndGet();
            return size;
        }
    }

    /** The playing preview writes the clip's sound to its AudioTrack; stopped, no more. */
    @Test
    @Config(shadows = SoundTrack.class)
    public void thePreviewPlaysTheClipsSoundUntilTheVideoStops() throws Exception {
        // Only a raw audio decoder is registered here, since the preview plays the sound and
        // encodes nothing.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, new ShadowMediaCodec.CodecConfig(40_000, 40_000, (in, out) -> out.put(in)));
        VideoState video = EditorTestSupport.startEditor(BRIVATIXProduct.VESDK, media("sound.mp4", 1000, (short) 1234, true))
            .getStateHandler().getStateModel(VideoState.class);
        video.startVideo();
        // Waits until at least one 1234 sample has reached the track, so the preview really played
        // before it is stopped.
        assertTrue(idleUntil(10, () -> SoundTrack.heard.get() > 0));
        video.stopVideo();
        // After the stop, polls the counter up to 20 times, 300 ms apart (about 6 s at most),
        // until two reads in a row match. heard starts at -1, so the first pass always reads.
        int heard = -1;
        for (int i = 0; i < 20 && heard != SoundTrack.heard.get(); i++) {
            heard = SoundTrack.heard.get();
            Thread.sleep(300);
        }
        // Any sample still written after the count settled would change it and fail this check.
        assertEquals(heard, SoundTrack.heard.get());
    }

    /**
     * With no licence the editor lists no video tool. Once trim, composition, video_library and
     * audio are licensed, the test trims, adds a clip from the library, checks the composition
     * list, sets and deletes an audio overlay, and reads a part's length in composition trim.
     */
    @Test
    public void theVideoToolsNeedTheLicenceThenTrimAddClipsAndLayMusicUnderTheVideo() throws Exception {
        SettingsList settings = new SettingsList(BRIVATIXProduct.VESDK);
        settings.getSettingsModel(LoadSettings.class).setSource(video("clip.mp4", 2000));
        Activity caller = Robolectric.setupActivity(Activity.class);
        new VideoEditorBuilder(caller, FlutterVESDKActivity.class).setSettingsList(settings).startActivityForResult(caller, 3);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        FlutterVESDKActivity editor = Robolectric.buildActivity(FlutterVESDKActivity.class, delivered(started)).setup().get();
        settle();
        StateHandler handler = editor.getStateHandler();
        UiStateMenu menu = handler.getStateModel(UiStateMenu.class);

        // Without a licence the menu offers no video tool and none opens.
        HorizontalListView tools = editor.findViewById(R.id.toolContainer).findViewById(R.id.optionList);
        assertEquals(0, tools.getAdapter().getItemCount());
        assertFalse(menu.openSubTool(VideoTrimToolPanel.TOOL_ID));

        // The features are granted after the editor started, and the same menu then opens the
        // tools, so the licence is checked when a tool opens.
        license(BRIVATIXProduct.VESDK, "trim", "composition", "video_library", "audio");
        try {
            assertTrue(menu.openSubTool(VideoTrimToolPanel.TOOL_ID));
            settle();
            // A 1 s trim start on the 2000 ms clip leaves 1 s, shown as "0:01".
            handler.getSettingsModel(TrimSettings.class).setStartTime(1, TimeUnit.SECONDS);
            settle();
            TextView duration = menu.getCurrentTool().getToolView().findViewById(R.id.duration);
            assertEquals("0:01", duration.getText().toString());
            menu.notifyAcceptClicked();
            settle();
            // Accepting the trim returns the menu to its ground tool.
            assertEquals(menu.getGroundToolId(), menu.getCurrentPanelData().getId());

            // The library adds the clip picked to the composition and closes.
            VideoClipItem clip = new VideoClipItem("second", video("second.mp4", 3000), null);
            handler.getSettingsModel(UiConfigVideoLibrary.class)
                .setVideoClipLists(new VideoClipCategoryItem("clips", R.string.pesdk_editor_title_name, null, clip));
            // With video_library licensed, openIfEnabled returns true and opens the library.
            assertTrue(VideoLibraryToolPanel.openIfEnabled(handler));
            settle();
            RecyclerView grid = menu.getCurrentTool().getToolView().findViewById(R.id.grid);
            ((DataSourceListAdapter) grid.getAdapter()).dispatchOnItemClick(clip);
            settle();
            VideoCompositionSettings composition = handler.getSettingsModel(VideoCompositionSettings.class);
            assertEquals(2, composition.getVideos().size());
            // The second part ends at the first clip's 2 s plus its own 3 s, which is
            // 5,000,000,000 ns; the 1 s trim start does not enter this sum.
            assertEquals(5_000_000_000L, composition.getVideos().get(1).getGlobalEndInNano());

            // The composition lists both videos and the entry that adds one.
            assertTrue(menu.openSubTool(VideoCompositionToolPanel.TOOL_ID));
            settle();
            // The list is the tool view's first child. Its 3 entries are the two videos and the
            // entry that adds one.
            RecyclerView composer = (RecyclerView) ((ViewGroup) menu.getCurrentTool().getToolView()).getChildAt(0);
            assertEquals(3, composer.getAdapter().getItemCount());
            menu.notifyAcceptClicked();
            settle();

            // Without an overlay the audio tool opens its gallery; the song picked there becomes the
            // overlay and its options show its title and artist; delete takes it away again.
            Uri song = Uri.parse("file:///sdcard/song.mp3");
            DataSource songSource = DataSource.toDataSource(RuntimeEnvironment.getApplication(), song);
            ShadowMediaMetadataRetriever.addMetadata(songSource, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
            ShadowMediaMetadataRetriever.addMetadata(songSource, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
            AudioOverlaySettings audio = handler.getSettingsModel(AudioOverlaySettings.class);
            AudioTrackAsset songAsset = new AudioTrackAsset("song", song);
            handler.getSettingsModel(AssetConfig.class).addAsset(new AbstractAsset[]{songAsset});
            AudioTrackItem songItem = new AudioTrackItem("song", null);
            handler.getSettingsModel(UiConfigAudio.class).setAudioTrackLists(new AudioTrackCategoryItem("songs", "Songs", songItem));
            assertTrue(menu.openSubTool(AudioOverlayOptionsToolPanel.TOOL_ID));
            settle();
            // With no overlay set, asking for the options tool lands on the gallery instead.
            assertEquals(AudioGalleryToolPanel.TOOL_ID, menu.getCurrentPanelData().getId());
            RecyclerView songs = menu.getCurrentTool().getToolView().findViewById(R.id.grid);
            ((DataSourceListAdapter) songs.getAdapter()).dispatchOnItemClick(songItem);
            settle();
            assertEquals(songAsset, audio.getAudioOverlay().getAudioTrackAsset());
            TextView title = menu.getCurrentTool().getToolView().findViewById(R.id.title);
            // The options title joins the metadata's title and artist with an en dash.
            assertEquals("Song – Band", title.getText().toString());
            HorizontalListView options = menu.getCurrentTool().getToolView().findViewById(R.id.quickOptionList);
            DataSourceListAdapter optionAdapter = (DataSourceListAdapter) options.getAdapter();
            // The first quick option deletes the overlay, which also leaves the menu at the bottom
            // of the tool stack.
            optionAdapter.dispatchOnItemClick(optionAdapter.getEntityAt(0));
            settle();
            assertNull(audio.getAudioOverlay());
            assertSame(menu.getToolStack().get(0), menu.getCurrentTool());

            // The composition trim tool shows the second clip's own length, not from the video's trim start.
            handler.getStateModel(VideoState.class).setSelectedPart(composition.getVideos().get(1));
            assertTrue(menu.openSubTool(VideoCompositionTrimToolPanel.TOOL_ID));
            settle();
            TextView partDuration = menu.getCurrentTool().getToolView().findViewById(R.id.duration);
            assertEquals("0:03", partDuration.getText().toString());
        } finally {
            license(BRIVATIXProduct.VESDK);
        }
    }

    /** A clip category keeps its add-clip entry through a parcel, as when the editor is made anew. */
    @Test
    public void aClipCategoryKeepsItsAddEntryThroughAParcel() {
        // The category holds one clip and one add entry. After the parcel, both must be there and
        // the second must still be a VideoClipAddItem.
        VideoClipCategoryItem category = new VideoClipCategoryItem("clips", R.string.pesdk_editor_title_name, null,
            new VideoClipItem("first", Uri.parse("file:///sdcard/first.mp4"), null), new VideoClipAddItem(R.string.pesdk_editor_title_name, null));
        Parcel parcel = Parcel.obtain();
        category.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the first written byte; the parcel is recycled
        // only after reading.
        parcel.setDataPosition(0);
        VideoClipCategoryItem restored = VideoClipCategoryItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(2, restored.getVideoClipList().size());
        assertTrue(restored.getVideoClipList().get(1) instanceof VideoClipAddItem);
    }

    /** A frame of the trim slider keeps its width, video and time through a parcel. */
    @Test
    public void aFrameKeepsItsWidthVideoAndTimeThroughAParcel() {
        VideoSource clip = VideoSource.create(video("frames.mp4", 2000));
        Parcel parcel = Parcel.obtain();
        new FrameItem(120f, clip, 1_000_000_000L).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FrameItem restored = FrameItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The width is checked on its own before the equals check, so a failure shows whether only
        // the width was lost.
        assertEquals(120f, restored.getWidth(), 0f);
        assertEquals(new FrameItem(120f, clip, 1_000_000_000L), restored);
    }
}
