package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import ly.img.android.BRIVATIXProduct;
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings;
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings;

/**
 * The settings an editor starts with (and a dump of those it ends with): one model per class and
 * the product. It travels in intents and bundles as a Parcelable.
 */
public class SettingsList implements Parcelable, SettingsHolderInterface {

    @Nullable
    private final BRIVATIXProduct product;
    private final LinkedHashMap<Class<?>, Settings<?>> models = new LinkedHashMap<>();

    public SettingsList() {
        this((BRIVATIXProduct) null);
    }

    /** With the product's save settings. */
    public SettingsList(@Nullable BRIVATIXProduct product) {
        this.product = product;
        if (product == BRIVATIXProduct.PESDK) {
            putModel(new PhotoEditorSaveSettings());
        } else if (product == BRIVATIXProduct.VESDK) {
            putModel(new VideoEditorSaveSettings());
        }
    }

    protected SettingsList(Parcel in) {
        String productName = in.readString();
        product = productName != null ? BRIVATIXProduct.valueOf(productName) : null;
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            Settings<?> settings = in.readParcelable(getClass().getClassLoader());
            if (settings != null) {
                models.put(settings.getClass(), settings);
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
        Settings<?> model = models.get(modelClass);
        if (model == null) {
            for (Settings<?> candidate : models.values()) {
                if (modelClass.isInstance(candidate)) {
                    return modelClass.cast(candidate);
                }
            }
            T created = StateHandler.createModel(modelClass);
            models.put(modelClass, (Settings<?>) created);
            return created;
        }
        return modelClass.cast(model);
    }

    void putModel(Settings<?> settings) {
        models.put(settings.getClass(), settings);
    }

    List<Settings<?>> getModels() {
        return new ArrayList<>(models.values());
    }

    /** Drops the models; the list is empty afterwards. */
    public void release() {
        models.clear();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(product != null ? product.name() : null);
        dest.writeInt(models.size());
        for (Settings<?> settings : models.values()) {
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
