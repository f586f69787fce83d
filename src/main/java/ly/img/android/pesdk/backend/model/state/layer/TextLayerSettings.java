/*
 * Wraps one text config that is fixed at construction and changed only in place. After such a
 * change, refreshConfig sends CONFIG so listeners pick up the new content. createLayer makes the
 * GL layer, and the parcel carries the config after the superclass's data.
 */
package ly.img.android.pesdk.backend.model.state.layer;

import android.os.Parcel;

import androidx.annotation.NonNull;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.layer.TextGlLayer;
import ly.img.android.pesdk.backend.layer.base.LayerI;
import ly.img.android.pesdk.backend.model.config.TextStickerConfig;

/** A text on the stage and how it looks. */
public class TextLayerSettings extends SpriteLayerSettings {

    public static final String CONFIG = "TextLayerSettings.CONFIG";

    /**
     * Final and never replaced, so callers edit the object that getStickerConfig returns instead
     * of swapping it.
     */
    @NonNull
    private final TextStickerConfig stickerConfig;

    public TextLayerSettings(@NonNull TextStickerConfig stickerConfig) {
        super();
        this.stickerConfig = stickerConfig;
    }

    protected TextLayerSettings(Parcel parcel) {
        super(parcel);
        // Reads the config after the superclass data, the order in which writeToParcel writes it.
        stickerConfig = parcel.readParcelable(TextStickerConfig.class.getClassLoader());
    }

    @NonNull
    public TextStickerConfig getStickerConfig() {
        return stickerConfig;
    }

    /** The config was changed in place: the layer takes it up. */
    public void refreshConfig() {
        dispatchEvent(CONFIG);
    }

    @NonNull
    @Override
    public Feature getFeature() {
        // SpriteLayerSettings checks the TEXT feature before the sprite's start and end times may
        // change.
        return Feature.TEXT;
    }

    @NonNull
    @Override
    public LayerI createLayer() {
        // Each call makes a new TextGlLayer on this layer's state handler.
        return new TextGlLayer(getStateHandler());
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(stickerConfig, flags);
    }

    public static final Creator<TextLayerSettings> CREATOR = new Creator<TextLayerSettings>() {
        @Override
        public TextLayerSettings createFromParcel(Parcel source) {
            return new TextLayerSettings(source);
        }

        @Override
        public TextLayerSettings[] newArray(int size) {
            return new TextLayerSettings[size];
        }
    };
}
