package ly.img.android.pesdk.backend.model.state.layer;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.layer.TextDesignGlLayer;
import ly.img.android.pesdk.backend.layer.base.LayerI;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;

/** A text design on the stage: its layout and the seed its random parts are drawn with. */
public class TextDesignLayerSettings extends SpriteLayerSettings {

    public static final String CONFIG = "TextDesignLayerSettings.CONFIG";

    @Nullable
    private TextDesign stickerConfig;
    private long seed;

    public TextDesignLayerSettings(@Nullable TextDesign stickerConfig) {
        super();
        this.stickerConfig = stickerConfig;
    }

    protected TextDesignLayerSettings(Parcel parcel) {
        super(parcel);
        stickerConfig = parcel.readParcelable(TextDesign.class.getClassLoader());
        seed = parcel.readLong();
    }

    @Nullable
    public TextDesign getStickerConfig() {
        return stickerConfig;
    }

    public void setStickerConfig(@Nullable TextDesign stickerConfig) {
        this.stickerConfig = stickerConfig;
        dispatchEvent(CONFIG);
    }

    public long getSeed() {
        return seed;
    }

    public void setSeed(long seed) {
        this.seed = seed;
        dispatchEvent(CONFIG);
    }

    @NonNull
    @Override
    public LayerI createLayer() {
        return new TextDesignGlLayer(getStateHandler());
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(stickerConfig, flags);
        dest.writeLong(seed);
    }

    public static final Creator<TextDesignLayerSettings> CREATOR = new Creator<TextDesignLayerSettings>() {
        @Override
        public TextDesignLayerSettings createFromParcel(Parcel source) {
            return new TextDesignLayerSettings(source);
        }

        @Override
        public TextDesignLayerSettings[] newArray(int size) {
            return new TextDesignLayerSettings[size];
        }
    };
}
