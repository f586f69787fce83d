/*
 * Robolectric tests that drive the photo editor activity from launch to result. startEditor fills
 * a SettingsList with a source and a PNG export format and lets PhotoEditorBuilder start the
 * editor from a plain caller activity. It then builds the FlutterPESDKActivity from the intent the
 * caller sent, so every test runs on what the builder put into that intent. Tests act through
 * views or the StateHandler's models, call settle() after each action whose effect they check, and
 * read the export back through EditorSDKResult. Licence features are shared between tests: a test
 * that grants some resets to none in its finally block, since the others expect no feature at
 * their start.
 */
package ly.img.android.pesdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import ly.img.android.BRIVATIXProduct;
import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.constant.ExportFormat;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated;
import ly.img.android.pesdk.ui.EditorTestSupport;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerInkToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionTextForegroundToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.panels.StickerToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignLayoutToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;
import ly.img.flutter.photo_editor_sdk.FlutterPESDKActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static ly.img.android.pesdk.ui.EditorTestSupport.delivered;
import static ly.img.android.pesdk.ui.EditorTestSupport.image;
import static ly.img.android.pesdk.ui.EditorTestSupport.license;
import static ly.img.android.pesdk.ui.EditorTestSupport.settle;

/** The photo editor opens the source its builder's intent names, shows the tools, exports and returns the result. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

    /**
     * Launches the editor as a caller would and returns it once set up. The caller asked for a
     * result, so tests later read the result intent and code from the editor's shadow.
     */
    static FlutterPESDKActivity startEditor(Uri source) throws Exception {
        SettingsList settings = new SettingsList(BRIVATIXProduct.PESDK);
        // Source and export format go into the settings before the builder runs. The PNG files
        // this produces are what the tests decode with BitmapFactory.
        settings.getSettingsModel(LoadSettings.class).setSource(source);
        settings.getSettingsModel(PhotoEditorSaveSettings.class).setExportFormat(ExportFormat.IMAGE_PNG);
        Activity caller = Robolectric.setupActivity(Activity.class);
        new PhotoEditorBuilder(caller, FlutterPESDKActivity.class).setSettingsList(settings).startActivityForResult(caller, 7);
        // Robolectric only records the activity the caller asked to start. The editor is built
        // from that recorded intent, passed through delivered(), and not started by the system.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        FlutterPESDKActivity editor = Robolectric.buildActivity(FlutterPESDKActivity.class, delivered(started)).setup().get();
        // Runs once the editor is set up, before any test reads its views or state.
        settle();
        return editor;
    }

    /**
     * With no licence feature the editor still loads the source and exports it untouched. The
     * 64x48 photo comes back as a 64x48 PNG with EXPORT_DONE and RESULT_OK, and the result names
     * both the source and the exported file.
     */
    @Test
    public void opensTheSourceShowsTheToolsExportsAndReturnsTheResult() throws Exception {
        Uri photo = image("photo.png", 64, 48);
        FlutterPESDKActivity editor = startEditor(photo);
        // Every tool of the photo editor needs a feature of the licence: without one none is listed.
        HorizontalListView tools = editor.findViewById(R.id.toolContainer).findViewById(R.id.optionList);
        assertEquals(0, tools.getAdapter().getItemCount());

        // Accepting starts the export, and settle() runs before isFinishing and the result are
        // checked.
        editor.findViewById(R.id.acceptButton).performClick();
        settle();
        ShadowActivity shadow = shadowOf(editor);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        EditorSDKResult result = new EditorSDKResult(shadow.getResultIntent());
        assertEquals(EditorSDKResult.Status.EXPORT_DONE, result.getResultStatus());
        assertEquals(photo, result.getSourceUri());
        // Nothing was edited, so the decoded export must keep the source's 64 by 48 pixels.
        Bitmap exported = BitmapFactory.decodeFile(result.getResultUri().getPath());
        assertEquals(64, exported.getWidth());
        assertEquals(48, exported.getHeight());

        // The gallery is told of the source, or of the result, as asked.
        result.notifyGallery(EditorSDKResult.UPDATE_SOURCE);
        // Only the last broadcast is compared, so any broadcasts sent earlier do not affect the
        // check.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(photo, broadcasts.get(broadcasts.size() - 1).getData());
        result.notifyGallery(EditorSDKResult.UPDATE_RESULT);
        broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(result.getResultUri(), broadcasts.get(broadcasts.size() - 1).getData());
    }

    /**
     * Returns the adapter of the RecyclerView with the given id inside the view of the tool now
     * open. It throws if that view has no such child or if its adapter is not a
     * DataSourceListAdapter.
     */
    static DataSourceListAdapter list(UiStateMenu menu, int id) {
        RecyclerView view = menu.getCurrentTool().getToolView().findViewById(id);
        return (DataSourceListAdapter) view.getAdapter();
    }

    /** The stock assets reach the editor through the intent's parcel and fill the tools' lists. */
    @Test
    public void theStockAssetsReachTheEditorAndFillTheToolsLists() throws Exception {
        // Grants only the sticker, frame and transform features. The finally block resets to none
        // even when an assertion fails.
        license(BRIVATIXProduct.PESDK, "sticker", "frame", "transform");
        try {
            StateHandler handler = startEditor(image("stock.png", 40, 30)).getStateHandler();
            UiStateMenu menu = handler.getStateModel(UiStateMenu.class);
            // openSubTool returns true here only with the sticker feature licensed; the crop test
            // shows it returning false without one.
            assertTrue(menu.openSubTool(StickerToolPanel.TOOL_ID));
            settle();
            assertEquals(3, list(menu, R.id.optionList).getItemCount());
            DataSourceListAdapter stickers = list(menu, R.id.grid);
            assertEquals(12, stickers.getItemCount());
            // Clicking the first sticker adds a layer and selects it, so getSelected() returns
            // that sticker's settings with the stock id.
            stickers.dispatchOnItemClick(0);
            ImageStickerLayerSettings sticker = (ImageStickerLayerSettings) handler.getSettingsModel(LayerListSettings.class).getSelected();
            assertEquals("brivatix_sticker_animated_camera", sticker.getStickerConfig().getId());
            // Leaves the sticker tool, so the frame tool opens from the main menu and not from
            // inside the sticker tool.
            menu.goBackwards(false);
            settle();

            assertTrue(menu.openSubTool(FrameToolPanel.TOOL_ID));
            settle();
            assertEquals(5, list(menu, R.id.optionList).getItemCount());
            menu.goBackwards(false);
            assertTrue(menu.openSubTool(TransformToolPanel.TOOL_ID));
            settle();
            assertEquals(1, list(menu, R.id.optionList).getItemCount());
        } finally {
            license(BRIVATIXProduct.PESDK);
        }
    }

    /** Exports the editor's image and returns it. */
    static Bitmap export(FlutterPESDKActivity editor) throws Exception {
        // Precondition: the editor must finish with a result once accept is clicked; otherwise
        // getResultIntent() is null and this throws.
        editor.findViewById(R.id.acceptButton).performClick();
        settle();
        return BitmapFactory.decodeFile(new EditorSDKResult(shadowOf(editor).getResultIntent()).getResultUri().getPath());
    }

    /**
     * Without a licence the sticker, text design, colour and sprite duration tools
     * don't open and a crop is not taken; with the transform feature it is exported.
     */
    @Test
    public void theToolsAndTheCropNeedTheLicence() throws Exception {
        Uri photo = image("crop.png", 64, 48);
        FlutterPESDKActivity editor = startEditor(photo);
        UiStateMenu menu = editor.getStateHandler().getStateModel(UiStateMenu.class);
        // Each of the eight tool ids must fail to open without a licence. The id is the assertion
        // message, so a failure names the tool.
        for (String tool : new String[]{StickerToolPanel.TOOL_ID, StickerOptionToolPanel.TOOL_ID, ColorOptionStickerInkToolPanel.TOOL_ID,
            TextDesignLayoutToolPanel.TOOL_ID, TextDesignOptionToolPanel.TOOL_ID, ColorOptionTextForegroundToolPanel.TOOL_ID,
            SpriteDurationToolPanel.TOOL_ID, TransformToolPanel.TOOL_ID}) {
            assertFalse(tool, menu.openSubTool(tool));
        }
        // The 32x24 crop is set straight on TransformSettings, yet the export keeps the full width
        // of 64 because transform is not licensed.
        editor.getStateHandler().getSettingsModel(TransformSettings.class).setCropRect(MultiRect.obtain(0, 0, 32, 24));
        assertEquals(64, export(editor).getWidth());

        license(BRIVATIXProduct.PESDK, "transform");
        try {
            // With transform licensed, a new editor on the same photo exports the same crop at 32
            // by 24.
            editor = startEditor(photo);
            editor.getStateHandler().getSettingsModel(TransformSettings.class).setCropRect(MultiRect.obtain(0, 0, 32, 24));
            Bitmap cropped = export(editor);
            assertEquals(32, cropped.getWidth());
            assertEquals(24, cropped.getHeight());
        } finally {
            license(BRIVATIXProduct.PESDK);
        }
    }

    /** A caller's presets reach the editor and its export only with the licence's features. */
    @Test
    public void theCallersPresetsNeedTheLicence() throws Exception {
        // Runs the same presets twice: first with no features (an empty array), then with
        // transform and frame. Each assertion picks its expected value from licensed.
        for (boolean licensed : new boolean[]{false, true}) {
            license(BRIVATIXProduct.PESDK, licensed ? new String[]{"transform", "frame"} : new String[0]);
            try {
                SettingsList settings = new SettingsList(BRIVATIXProduct.PESDK);
                settings.getSettingsModel(LoadSettings.class).setSource(image("preset.png", 64, 48));
                settings.getSettingsModel(PhotoEditorSaveSettings.class).setExportFormat(ExportFormat.IMAGE_PNG);
                TransformSettings transform = settings.getSettingsModel(TransformSettings.class);
                // Rotation, flip, aspect and frame opacity are all set on the caller's settings
                // before any editor exists.
                transform.setRotation(90f);
                transform.setHorizontalFlip(true);
                transform.setAspectConfig(new CropAspectAsset("preset", 32, 24, true));
                settings.getSettingsModel(FrameSettings.class).setFrameOpacity(0.3f);
                // The rotation already reads 0 unlicensed and 90 licensed on the caller's
                // SettingsList, before the editor starts.
                assertEquals(licensed ? 90f : 0f, transform.getRotation(), 0f);
                // The flip and opacity checked next are read from the launched editor's own state
                // handler, not from the caller's settings.
                FlutterPESDKActivity editor = (FlutterPESDKActivity) EditorTestSupport.startEditor(settings);
                assertEquals(licensed, editor.getStateHandler().getSettingsModel(TransformSettings.class).getHorizontalFlip());
                // Unlicensed, the opacity reads 1 and the 0.3 preset did not take; licensed, it
                // reads 0.3.
                assertEquals(licensed ? 0.3f : 1f, editor.getStateHandler().getSettingsModel(FrameSettings.class).getFrameOpacity(), 0f);
                // Licensed, the 64x48 photo exports 32 wide; unlicensed, it keeps its full 64.
                assertEquals(licensed ? 32 : 64, export(editor).getWidth());
            } finally {
                license(BRIVATIXProduct.PESDK);
            }
        }
    }

    /**
     * The main menu's text design entry asks for the text first; accepted, it is
     * a selected text design, whose layout the layout tool then changes.
     */
    @Test
    public void theTextDesignEntryAddsTheTextAsADesignWhoseLayoutTheLayoutToolChanges() throws Exception {
        // Only the text_design feature is granted, and it is reset to none in finally.
        license(BRIVATIXProduct.PESDK, "text_design");
        try {
            FlutterPESDKActivity editor = startEditor(image("design.png", 40, 30));
            UiStateMenu menu = editor.getStateHandler().getStateModel(UiStateMenu.class);
            HorizontalListView tools = editor.findViewById(R.id.toolContainer).findViewById(R.id.optionList);
            ((DataSourceListAdapter) tools.getAdapter()).dispatchOnItemClick(0);
            settle();
            // The input field belongs to the tool that click opened, and the text goes in before
            // accept is clicked.
            EditText input = menu.getCurrentTool().getToolView().findViewById(R.id.textInput);
            input.setText("Hello");
            editor.findViewById(R.id.acceptButton).performClick();
            settle();
            TextDesignLayerSettings design = (TextDesignLayerSettings) editor.getStateHandler().getSettingsModel(LayerListSettings.class).getSelected();
            assertEquals("Hello", design.getText());
            // A new design gets the TextDesignBlocks layout, and after accept the menu has moved
            // on to the layout tool.
            assertEquals(TextDesignBlocks.ID, design.getStickerConfig().getId());
            assertEquals(TextDesignLayoutToolPanel.TOOL_ID, menu.getCurrentPanelData().getId());
            // Picking entry 1 of the layout list changes the config of the same design object to
            // TextDesignRotated, with no new layer.
            list(menu, R.id.optionList).dispatchOnItemClick(1);
            assertEquals(TextDesignRotated.ID, design.getStickerConfig().getId());
        } finally {
            license(BRIVATIXProduct.PESDK);
        }
    }

    /**
     * A source that is not an image still starts the editor, which shows the broken source title.
     * Agreeing closes the editor with RESULT_CANCELED.
     */
    @Test
    public void aBrokenSourceIsReportedAndClosesTheEditor() throws Exception {
        // A small text file in the app's cache serves as the source.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "no image".getBytes());
        FlutterPESDKActivity editor = startEditor(Uri.fromFile(text));
        TextView title = editor.findViewById(R.id.titleText);
        // Checks that the title view exists before its text is read.
        assertNotNull(title);
        assertEquals(editor.getString(R.string.pesdk_editor_title_brokenImageSource), title.getText().toString());

        editor.findViewById(R.id.agreeButton).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
