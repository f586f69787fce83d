/*
 * Checks the stock assets that an editor's settings start with, and the equality rules of a few
 * asset types. The first test builds a StateHandler from a new PESDK SettingsList and counts,
 * loads and inspects assets from AssetConfig. The second test builds assets directly, so it
 * initialises the SDK itself first.
 */
package ly.img.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.Arrays;

import ly.img.android.BRIVATIX;
import ly.img.android.BRIVATIXProduct;
import ly.img.android.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;
import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.config.MultiImageStickerAsset;
import ly.img.android.pesdk.backend.model.config.OverlayAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stock assets are registered in the settings an editor starts with. */
@RunWith(RobolectricTestRunner.class)
public class StockAssetsTest {

    @Test
    public void initRegistersTheStockAssets() {
        // A new settings list has the SDK's asset index register them.
        SettingsList settings = new SettingsList(BRIVATIXProduct.PESDK);
        // A StateHandler built on the new settings list gives access to the AssetConfig that holds
        // the registered assets.
        StateHandler handler = new StateHandler(RuntimeEnvironment.getApplication(), settings);
        AssetConfig assets = handler.getSettingsModel(AssetConfig.class);

        // These counts are fixed, so adding or removing a stock asset of any of these types
        // changes one of these numbers.
        assertEquals(90, assets.getAssetMap(ImageStickerAsset.class).getSize());
        assertEquals(5, assets.getAssetMap(FrameAsset.class).getSize());
        assertEquals(7, assets.getAssetMap(OverlayAsset.class).getSize());
        assertEquals(70, assets.getAssetMap(FilterAsset.class).getSize());
        assertEquals(18, assets.getAssetMap(TextDesign.class).getSize());
        assertNotNull(assets.getAssetMap(TextDesign.class).get(TextDesignBlocks.ID));
        // A theme of 0 would mean that no theme resource is set.
        assertTrue(handler.getSettingsModel(UiConfigTheme.class).getTheme() != 0);

        ImageStickerAsset sticker = assets.getAssetMap(ImageStickerAsset.class).get("brivatix_sticker_emoticons_wink");
        // Each lookup below returns null for an unknown id, so a renamed stock asset fails here
        // with a NullPointerException.
        assertTrue(sticker.getStickerSource().isSupportedImage());
        LutColorFilterAsset filter = (LutColorFilterAsset) assets.getAssetMap(FilterAsset.class).get("brivatix_filter_ad1920");
        // Reading the width forces the LUT bitmap to be decoded.
        assertEquals(512, filter.getLutBitmap().getWidth());
        FontAsset font = assets.getAssetMap(FontAsset.class).get("brivatix_font_campton_bold");
        assertNotNull(font.getTypeface());

        // A frame asset with a fixed aspect can't use the free crop.
        assertThrows(IllegalArgumentException.class, () -> new FrameAsset("x", 1, ly.img.android.pesdk.backend.model.config.CropAspectAsset.FREE_CROP, 0));
    }

    @Test
    public void equalAssetsAreEqualAndHashAlike() {
        // The SDK needs the application context before ImageSource can read a drawable resource.
        BRIVATIX.init(RuntimeEnvironment.getApplication());
        ImageSource source = ImageSource.create(R.drawable.brivatix_filter_preview_photo);
        ImageStickerAsset plain = new ImageStickerAsset("s", source, ImageStickerAsset.OPTION_MODE.NO_OPTIONS);
        ImageStickerAsset solid = new ImageStickerAsset("s", source, ImageStickerAsset.OPTION_MODE.SOLID_STICKER);
        // The two stickers differ only in their option mode, so their equal hashes show that the
        // mode is left out of the hash.
        assertEquals(plain.hashCode(), solid.hashCode());
        // Sticker lists of one and two entries give the same hash.
        assertEquals(new MultiImageStickerAsset("m", Arrays.asList(plain)).hashCode(),
                new MultiImageStickerAsset("m", Arrays.asList(plain, solid)).hashCode());
        // Different ids with the same two colours give the same hash.
        assertEquals(new DuotoneFilterAsset("a", Color.RED, Color.BLUE).hashCode(),
                new DuotoneFilterAsset("b", Color.RED, Color.BLUE).hashCode());
        // Frames with a null aspect and otherwise equal arguments are equal.
        assertEquals(new FrameAsset("f", source, null, 1), new FrameAsset("f", source, null, 1));
    }
}
