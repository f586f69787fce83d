package ly.img.android.pesdk.ui.activity;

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
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import ly.img.android.BRIVATIXProduct;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAudio;
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel;
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel;
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel;
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel;
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem;
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem;
import ly.img.android.pesdk.ui.panels.item.VideoClipCategoryItem;
import ly.img.android.pesdk.ui.panels.item.VideoClipItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.flutter.video_editor_sdk.FlutterVESDKActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Job 2: the video editor opens a video; its trim, library, composition and audio overlay tools need the licence. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {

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

        license(BRIVATIXProduct.VESDK, "trim", "composition", "video_library", "audio");
        try {
            assertTrue(menu.openSubTool(VideoTrimToolPanel.TOOL_ID));
            settle();
            handler.getSettingsModel(TrimSettings.class).setStartTime(1, TimeUnit.SECONDS);
            settle();
            TextView duration = menu.getCurrentTool().getToolView().findViewById(R.id.duration);
            assertEquals("0:01", duration.getText().toString());
            menu.notifyAcceptClicked();
            settle();
            assertEquals(menu.getGroundToolId(), menu.getCurrentPanelData().getId());

            // The library adds the clip picked to the composition and closes.
            VideoClipItem clip = new VideoClipItem("second", video("second.mp4", 3000), null);
            handler.getSettingsModel(UiConfigVideoLibrary.class)
                .setVideoClipLists(new VideoClipCategoryItem("clips", R.string.pesdk_editor_title_name, null, clip));
            assertTrue(VideoLibraryToolPanel.openIfEnabled(handler));
            settle();
            RecyclerView grid = menu.getCurrentTool().getToolView().findViewById(R.id.grid);
            ((DataSourceListAdapter) grid.getAdapter()).dispatchOnItemClick(clip);
            settle();
            VideoCompositionSettings composition = handler.getSettingsModel(VideoCompositionSettings.class);
            assertEquals(2, composition.getVideos().size());
            assertEquals(5_000_000_000L, composition.getVideos().get(1).getGlobalEndInNano());

            // The composition lists both videos and the entry that adds one.
            assertTrue(menu.openSubTool(VideoCompositionToolPanel.TOOL_ID));
            settle();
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
            assertEquals(AudioGalleryToolPanel.TOOL_ID, menu.getCurrentPanelData().getId());
            RecyclerView songs = menu.getCurrentTool().getToolView().findViewById(R.id.grid);
            ((DataSourceListAdapter) songs.getAdapter()).dispatchOnItemClick(songItem);
            settle();
            assertEquals(songAsset, audio.getAudioOverlay().getAudioTrackAsset());
            TextView title = menu.getCurrentTool().getToolView().findViewById(R.id.title);
            assertEquals("Song – Band", title.getText().toString());
            HorizontalListView options = menu.getCurrentTool().getToolView().findViewById(R.id.quickOptionList);
            DataSourceListAdapter optionAdapter = (DataSourceListAdapter) options.getAdapter();
            optionAdapter.dispatchOnItemClick(optionAdapter.getEntityAt(0));
            settle();
            assertNull(audio.getAudioOverlay());
            assertSame(menu.getToolStack().get(0), menu.getCurrentTool());
        } finally {
            license(BRIVATIXProduct.VESDK);
        }
    }
}
