/*
 * Drives the editor's tool panels under Robolectric. Each test starts an editor on a generated
 * image or video through EditorTestSupport and widens the licence. It then opens a panel through
 * UiStateMenu, clicks entries in the panel's RecyclerView adapters, and checks the settings or
 * state models the click changed. The list and drag helpers always work on the panel currently
 * shown, so they are only called after openSubTool and settle. Licences are widened inside try
 * blocks and, in finally, set back by calling license with no feature names.
 */
package ly.img.android.pesdk.ui.panels;

import static ly.img.android.pesdk.ui.EditorTestSupport.image;
import static ly.img.android.pesdk.ui.EditorTestSupport.license;
import static ly.img.android.pesdk.ui.EditorTestSupport.settle;
import static ly.img.android.pesdk.ui.EditorTestSupport.startEditor;
import static ly.img.android.pesdk.ui.EditorTestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import ly.img.android.BRIVATIX;
import ly.img.android.BRIVATIXProduct;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.config.TextStickerConfig;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.panels.item.FocusOption;
import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem;
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tool panels open from the menu state and change the settings they stand for. */
@RunWith(RobolectricTestRunner.class)
public class ToolPanelsTest {

    /**
     * Finds the RecyclerView with the given id in the current tool's view and returns its adapter.
     * A missing view gives a NullPointerException and an adapter of another type gives a
     * ClassCastException, so the panel must already be open and built.
     */
    static DataSourceListAdapter list(UiStateMenu menu, int id) {
        RecyclerView view = menu.getCurrentTool().getToolView().findViewById(id);
        return (DataSourceListAdapter) view.getAdapter();
    }

    /** Drags a finger across the current tool's trim slider, from one share of its width to another. */
    static void dragTrimSlider(UiStateMenu menu, float from, float to) {
        // Positions are shares of the slider's width. For example, with from 1 and to 0.5 on a 200
        // px slider, the finger goes down at x 200 and comes up at x 100.
        View slider = menu.getCurrentTool().getToolView().findViewById(R.id.trimSlider);
        // With a width of zero, every event would land at x 0 and nothing could move, so the
        // slider must already have been laid out.
        assertTrue(slider.getWidth() > 0);
        // All three events share one down time, and their event times step by 10 ms so that the
        // move and the up come after the down.
        long now = SystemClock.uptimeMillis();
        // The vertical middle keeps every event inside the slider's height.
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from * slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, to * slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, to * slider.getWidth(), y, 0));
    }

    @Test
    public void thePhotoToolsPlaceAStickerColourItAndChangeTextDesignsAndTexts() throws Exception {
        // The image is 40 by 30 pixels. The handler gives access to every state and settings model
        // that the panels write.
        StateHandler handler = startEditor(BRIVATIXProduct.PESDK, image("tools.png", 40, 30)).getStateHandler();
        UiStateMenu menu = handler.getStateModel(UiStateMenu.class);
        LayerListSettings layers = handler.getSettingsModel(LayerListSettings.class);
        // The features are granted after the editor starts but before any panel opens, so the
        // openSubTool calls below see them.
        license(BRIVATIXProduct.PESDK, "sticker", "text_design", "text");
        try {
            // Registers the star sticker and the two text design layouts that the later steps look
            // up by id.
            handler.getSettingsModel(AssetConfig.class).addAsset(new AbstractAsset[]{
                new ImageStickerAsset("star", R.drawable.brivatix_icon_to_front, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER),
                new TextDesignBlocks(), new TextDesignRotated()});
            // The item carries the same id as the registered asset, and the assertion after the
            // click checks that the new layer uses that asset.
            ImageStickerItem star = new ImageStickerItem("star", "Star", null);
            handler.getSettingsModel(UiConfigSticker.class).setStickerLists(
                new StickerCategoryItem("shapes", "Shapes", null, Collections.singletonList(star)));
            // openSubTool returns whether the panel opened; settle then lets its view build before
            // the helpers search it.
            assertTrue(menu.openSubTool(StickerToolPanel.TOOL_ID));
            settle();
            // Clicking the star adds a sticker layer and selects it, which is why getSelected
            // returns that layer.
            list(menu, R.id.grid).dispatchOnItemClick(star);
            ImageStickerLayerSettings sticker = (ImageStickerLayerSettings) layers.getSelected();
            assertEquals("star", sticker.getStickerConfig().getId());

            // The sticker's options open the ink tool (its asset takes ink), show the colour inked
            // there, and delete the sticker.
            handler.getSettingsModel(UiConfigSticker.class).getStickerColorList()
                .add(new ColorItem(R.string.pesdk_common_title_redColor, new ColorAsset(Color.RED)));
            assertTrue(menu.openSubTool(StickerOptionToolPanel.TOOL_ID));
            settle();
            DataSourceListAdapter stickerOptions = list(menu, R.id.optionList);
            // Entry 1 of the sticker's options is the colour entry; the next assertion checks that
            // clicking it moved to the ink panel.
            stickerOptions.dispatchOnItemClick(1);
            settle();
            assertEquals(ColorOptionStickerInkToolPanel.TOOL_ID, menu.getCurrentPanelData().getId());
            // Entry 0 of the ink panel's list gives red, the colour appended to the sticker colour
            // list above.
            list(menu, R.id.optionList).dispatchOnItemClick(0);
            settle();
            assertEquals(Color.RED, sticker.getColorizeColor());
            // The adapter fetched before the ink panel opened is read again, to show that its
            // colour entry now carries the ink.
            assertEquals(Color.RED, ((ColorItem) stickerOptions.getEntityAt(1)).getData().getColor());
            // Leaving the ink panel makes the sticker options current again, so list reads their
            // quick options, and entry 0 removes the layer.
            menu.goBackwards(false);
            list(menu, R.id.quickOptionList).dispatchOnItemClick(0);
            assertFalse(layers.getLayerSettingsList().contains(sticker));

            // The design layer is made through the handler with the blocks layout, so it is a
            // different layout from the one chosen later.
            TextDesignLayerSettings design = handler.createLayerSettingsModel(TextDesignLayerSettings.class, new TextDesignBlocks());
            layers.addAndSelectLayer(design);
            // The design's options invert it and open its layouts (the photo editor has no duration).
            assertTrue(menu.openSubTool(TextDesignOptionToolPanel.TOOL_ID));
            settle();
            DataSourceListAdapter designQuick = list(menu, R.id.quickOptionList);
            // Quick option 3 must be the invert toggle; the cast fails if the order of the entries
            // changes.
            ToggleOption invert = (ToggleOption) designQuick.getEntityAt(3);
            designQuick.dispatchOnItemClick(invert);
            assertTrue(design.isInverted());
            // The toggle's own state follows the setting, as well as the layer's.
            assertTrue(invert.isEnabled());
            // Option 1 opens the layout panel, which the next assertion checks by its tool id.
            list(menu, R.id.optionList).dispatchOnItemClick(1);
            settle();
            assertEquals(TextDesignLayoutToolPanel.TOOL_ID, menu.getCurrentPanelData().getId());
            DataSourceListAdapter designs = list(menu, R.id.optionList);
            assertEquals(16, designs.getItemCount());
            // Choosing entry 1 writes the rotated layout both to the layer and to
            // UiStateTextDesign.
            designs.dispatchOnItemClick(1);
            assertEquals(TextDesignRotated.ID, design.getStickerConfig().getId());
            assertEquals(TextDesignRotated.ID, handler.getStateModel(UiStateTextDesign.class).getLayoutId());

            // A white text layer is added and selected so that the foreground colour panel has a
            // text to colour.
            TextLayerSettings text = handler.createLayerSettingsModel(TextLayerSettings.class, new TextStickerConfig(Color.WHITE, 0));
            layers.addAndSelectLayer(text);
            handler.getSettingsModel(UiConfigText.class).getTextColorList()
                .add(new ColorItem(R.string.pesdk_common_title_blueColor, new ColorAsset(Color.BLUE)));
            assertTrue(menu.openSubTool(ColorOptionTextForegroundToolPanel.TOOL_ID));
            settle();
            // Entry 0 is the blue item appended to the text colour list, and the choice reaches
            // both the layer's config and UiStateText.
            list(menu, R.id.optionList).dispatchOnItemClick(0);
            assertEquals(Color.BLUE, text.getStickerConfig().getColor());
            assertEquals(Color.BLUE, handler.getStateModel(UiStateText.class).getTextColor());

            // The frame tool needs the frame feature of the licence; it lists the frames fitting the crop.
            CropAspectAsset square = new CropAspectAsset("square", 1, 1, false);
            FrameAsset wide = new FrameAsset("wide", R.drawable.brivatix_icon_replace, square, 1);
            handler.getSettingsModel(AssetConfig.class).addAsset(new AbstractAsset[]{wide});
            handler.getSettingsModel(UiConfigFrame.class).setFrameList(new FrameItem("wide", R.string.pesdk_editor_title_name, null));
            // The current licence lacks the frame feature, so the menu refuses to open the panel
            // and returns false.
            assertFalse(menu.openSubTool(FrameToolPanel.TOOL_ID));
            // This call names frame, transform and brush, which are the features the remaining
            // panels need.
            license(BRIVATIXProduct.PESDK, "frame", "transform", "brush");
            // The crop is set to the square aspect that the frame was built with, so the frame
            // tool lists the frame.
            handler.getSettingsModel(TransformSettings.class).setAspectConfig(square);
            assertTrue(menu.openSubTool(FrameToolPanel.TOOL_ID));
            settle();
            // The only listed frame is wide, so entry 0 picks it.
            list(menu, R.id.optionList).dispatchOnItemClick(0);
            assertEquals(wide, handler.getSettingsModel(FrameSettings.class).getFrameConfig());

            // The transform tool turns and flips the image.
            TransformSettings transform = handler.getSettingsModel(TransformSettings.class);
            assertTrue(menu.openSubTool(TransformToolPanel.TOOL_ID));
            settle();
            DataSourceListAdapter turns = list(menu, R.id.quickOptionList);
            // Quick option 0 turns the image once; starting from an unturned image, that gives the
            // 90 asserted below.
            turns.dispatchOnItemClick(0);
            // Entry 2 must be the flip toggle, and its enabled state then shows the flip.
            ToggleOption flip = (ToggleOption) turns.getEntityAt(2);
            turns.dispatchOnItemClick(flip);
            settle();
            assertEquals(90f, transform.getRotation(), 0f);
            assertTrue(flip.isEnabled());

            // The brush selects its layer and paints in the colour picked from its colours.
            BrushSettings brush = handler.getSettingsModel(BrushSettings.class);
            assertTrue(menu.openSubTool(BrushToolPanel.TOOL_ID));
            settle();
            // Opening the brush panel makes the brush settings the selected layer.
            assertSame(brush, layers.getSelected());
            // Option 2 brings up the colour list, and the assertion below requires its entry 2 to
            // give red.
            list(menu, R.id.optionList).dispatchOnItemClick(2);
            list(menu, R.id.colorList).dispatchOnItemClick(2);
            assertEquals(Color.RED, brush.getBrushColor());
        } finally {
            // Calling license again with no feature names in finally runs even when an assertion
            // fails.
            license(BRIVATIXProduct.PESDK);
        }
    }

    /** The focus tool lists each of its modes under its own name and icon. */
    @Test
    public void theFocusModesHaveTheirOwnNamesAndIcons() {
        // The SDK is initialised with the Robolectric application because this test builds the
        // config directly rather than through an editor.
        BRIVATIX.init(RuntimeEnvironment.getApplication());
        List<FocusOption> modes = new UiConfigFocus().getOptionList();
        // Joining the names with spaces checks all five names and their order in one assertion.
        assertEquals("None Radial Mirrored Linear Gaussian", modes.stream().map(FocusOption::getName).collect(Collectors.joining(" ")));
        // Five distinct thumbnail sources for the five modes means that no two modes share an
        // icon.
        assertEquals(5, modes.stream().map(FocusOption::getThumbnailSource).distinct().count());
    }

    /**
     * Dragged, the sprite duration tool's slider sets the selected sticker's end
     * and the composition trim tool's the selected video's start, each leaving the video's trim.
     */
    @Test
    public void theSpriteDurationAndCompositionTrimToolsTrimWhatTheyNamePlayAndRemoveVideos() throws Exception {
        // The video is 2 s long, as the untouched trim end of 2_000_000_000 ns shows further down.
        StateHandler handler = startEditor(BRIVATIXProduct.VESDK, video("tools.mp4", 2000)).getStateHandler();
        UiStateMenu menu = handler.getStateModel(UiStateMenu.class);
        VideoState videoState = handler.getStateModel(VideoState.class);
        TrimSettings trim = handler.getSettingsModel(TrimSettings.class);
        license(BRIVATIXProduct.VESDK, "sticker", "trim");
        try {
            // Uses the stock animated sun sticker from the asset map and selects it, because the
            // sprite duration tool edits the selected sticker.
            ImageStickerLayerSettings sticker = handler.createLayerSettingsModel(ImageStickerLayerSettings.class,
                handler.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).get("brivatix_sticker_animated_sun"));
            handler.getSettingsModel(LayerListSettings.class).addAndSelectLayer(sticker);
            assertTrue(menu.openSubTool(SpriteDurationToolPanel.TOOL_ID));
            settle();
            // Dragging the end handle from the right edge to the middle moves the sticker's end
            // from 2 s to about 1 s, give or take 20 ms.
            dragTrimSlider(menu, 1f, 0.5f);
            assertEquals(1_000_000_000L, sticker.getEndTimeInNanoseconds(), 20_000_000L);
            // Trimming the sticker leaves the video's own trim end where it was.
            assertEquals(2_000_000_000L, trim.getEndTimeInNanoseconds());
            DataSourceListAdapter options = list(menu, R.id.quickOptionList);
            // Quick option 1 must be the play and pause toggle; its enabled state follows
            // playback.
            ToggleOption playPause = (ToggleOption) options.getEntityAt(1);
            options.dispatchOnItemClick(playPause);
            settle();
            assertTrue(videoState.isPlaying());
            assertTrue(playPause.isEnabled());
            // Accepting closes the sprite duration panel before the composition trim tool opens.
            menu.notifyAcceptClicked();
            settle();

            VideoCompositionSettings composition = handler.getSettingsModel(VideoCompositionSettings.class);
            // The trim tool edits the selected part of the composition, so the first video is
            // selected first.
            videoState.setSelectedPart(composition.getVideos().get(0));
            assertTrue(menu.openSubTool(VideoCompositionTrimToolPanel.TOOL_ID));
            settle();
            // Dragging the start handle from the left edge to the middle cuts the first second, so
            // the part then ends at about 1 s on the composition's timeline.
            dragTrimSlider(menu, 0f, 0.5f);
            assertEquals(1_000_000_000L, composition.getVideos().get(0).getGlobalEndInNano(), 20_000_000L);
            // The global trim start stays at 0 even though the part was cut.
            assertEquals(0L, trim.getStartTimeInNanoseconds());
            DataSourceListAdapter trimOptions = list(menu, R.id.quickOptionList);
            // Quick option 0 removes the selected video; with no parts left, the menu falls back
            // to its ground tool.
            trimOptions.dispatchOnItemClick(trimOptions.getEntityAt(0));
            settle();
            assertTrue(composition.getVideos().isEmpty());
            assertEquals(menu.getGroundToolId(), menu.getCurrentPanelData().getId());
        } finally {
            // Calling license with no feature names in finally runs even when an assertion fails.
            license(BRIVATIXProduct.VESDK);
        }
    }
}
