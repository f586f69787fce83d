/*
 * Builds and carries the settings models an editor starts with, one per class, together with the
 * product. The constructor adds the product's save settings; when stock assets are wanted, it lets
 * the accessor index register them and then turns them into the sticker, filter and frame tool
 * lists. getSettingsModel returns a held model or makes and stores one. The parcel holds the
 * product name, a count and each model, and the parcel constructor reads them back without listing
 * assets again.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ly.img.android.BRIVATIXProduct;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings;
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem;
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem;
import ly.img.android.sdk.BRIVATIXEventAccessors;

/**
 * The settings an editor starts with (and a dump of those it ends with): one model per class and
 * the product. It travels in intents and bundles as a Parcelable. A new list holds the stock
 * assets (registered once per list by the SDK's asset index) and the tools' lists of them.
 */
public class SettingsList implements Parcelable, SettingsHolderInterface {

    @Nullable
    private final BRIVATIXProduct product;
    /**
     * Insertion order is kept, so models are parcelled and returned by getModels in the order
     * first put, and a replaced model keeps its place.
     */
    private final LinkedHashMap<Class<?>, Settings<?>> models = new LinkedHashMap<>();

    public SettingsList() {
        this((BRIVATIXProduct) null);
    }

    /** With the product's save settings and the stock assets. */
    public SettingsList(@Nullable BRIVATIXProduct product) {
        this(product, true);
    }

    SettingsList(@Nullable BRIVATIXProduct product, boolean withStockAssets) {
        this.product = product;
        if (product == BRIVATIXProduct.PESDK) {
            putModel(new PhotoEditorSaveSettings());
        } else if (product == BRIVATIXProduct.VESDK) {
            putModel(new VideoEditorSaveSettings());
        }
        if (withStockAssets) {
            // Must run before listStockAssets, which reads the assets from AssetConfig; with an
            // empty asset map every tool list would be set empty.
            BRIVATIXEventAccessors.init(this);
            listStockAssets();
        }
    }

    /**
     * The sticker tool's categories (one per asset module, by the id's third part), the filter list
     * and the frame list, each with the registered assets in the order they were registered.
     */
    private void listStockAssets() {
        AssetConfig assets = getSettingsModel(AssetConfig.class);
        LinkedHashMap<String, List<AbstractIdItem>> categories = new LinkedHashMap<>();
        for (ImageStickerAsset sticker : assets.getAssetMap(ImageStickerAsset.class)) {
            // For an id "a_b_c_d" the parts are a, b, c, d and the category is "c"; "a_b" has only
            // two parts and becomes its own category "a_b".
            String[] parts = sticker.getId().split("_");
            String category = parts.length > 2 ? parts[2] : sticker.getId();
            List<AbstractIdItem> stickers = categories.get(category);
            if (stickers == null) {
                categories.put(category, stickers = new ArrayList<>());
            }
            stickers.add(ImageStickerItem.createFromAsset(sticker));
        }
        List<AbstractIdItem> categoryItems = new ArrayList<>();
        for (Map.Entry<String, List<AbstractIdItem>> category : categories.entrySet()) {
            // get(0) cannot fail, because a category's list is only created when a sticker is
            // added to it; the first sticker's thumbnail serves as the category icon.
            ImageSource icon = ((ImageStickerItem) category.getValue().get(0)).getThumbnailSource();
            categoryItems.add(new StickerCategoryItem("brivatix_sticker_category_" + category.getKey(), category.getKey(), icon, category.getValue()));
        }
        getSettingsModel(UiConfigSticker.class).getStickerLists().set(categoryItems);

        List<AbstractIdItem> filters = new ArrayList<>();
        for (FilterAsset filter : assets.getAssetMap(FilterAsset.class)) {
            // Every filter gets the same preview drawable, and its asset id is passed as both of
            // the first two arguments.
            filters.add(new AbstractIdItem(filter.getId(), filter.getId(), ImageSource.create(R.drawable.brivatix_filter_preview_photo)));
        }
        getSettingsModel(UiConfigFilter.class).getFilterList().set(filters);

        List<FrameItem> frames = new ArrayList<>();
        for (FrameAsset frame : assets.getAssetMap(FrameAsset.class)) {
            frames.add(new FrameItem(frame.getId(), frame.getId(), frame.getFrameSource()));
        }
        getSettingsModel(UiConfigFrame.class).setFrameList(frames);
    }

    /** The list as it was parcelled: its assets come with it, none are added. */
    protected SettingsList(Parcel in) {
        String productName = in.readString();
        // A null string means no product; a name outside the enum makes valueOf throw.
        product = productName != null ? BRIVATIXProduct.valueOf(productName) : null;
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            Settings<?> settings = in.readParcelable(getClass().getClassLoader());
            // Null entries are skipped; putModel stamps each model with the product just read.
            if (settings != null) {
                putModel(settings);
            }
        }
    }

    @Nullable
    public BRIVATIXProduct getProduct() {
        return product;
    }

    @NonNull
    @Override
    public <T extends StateObservable<?>> T getSettingsModel(Class<T> modelClass) {
        // Looks up the exact class first, then the first held model that is an instance of the
        // requested class, and only then creates one. A subclass match is not stored under the
        // requested class, so each such call scans again.
        Settings<?> model = models.get(modelClass);
        if (model == null) {
            for (Settings<?> candidate : models.values()) {
                if (modelClass.isInstance(candidate)) {
                    return modelClass.cast(candidate);
                }
            }
            T created = StateHandler.createModel(modelClass);
            // The created model must be a Settings, since this cast is how it is stored.
            putModel((Settings<?>) created);
            return created;
        }
        return modelClass.cast(model);
    }

    void putModel(Settings<?> settings) {
        settings.listProduct = product;
        // Every model put here takes the list's product; keyed by runtime class, a second model of
        // the same class replaces the first.
        models.put(settings.getClass(), settings);
    }

    List<Settings<?>> getModels() {
        return new ArrayList<>(models.values());
    }

    /** Drops the models; the list is empty afterwards. */
    public void release() {
        // The product stays, and a later getSettingsModel call creates fresh models.
        models.clear();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Written as the enum name, or null for no product, so the parcel constructor can restore
        // it with valueOf.
        dest.writeString(product != null ? product.name() : null);
        dest.writeInt(models.size());
        for (Settings<?> settings : models.values()) {
            // writeParcelable records each model's class, which lets the parcel constructor read
            // back the right subclass.
            dest.writeParcelable(settings, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SettingsList> CREATOR = new Creator<SettingsList>() {
        @Override
        public SettingsList createFromParcel(Parcel source) {
            return new SettingsList(source);
        }

        @Override
        public SettingsList[] newArray(int size) {
            return new SettingsList[size];
        }
    };
}
