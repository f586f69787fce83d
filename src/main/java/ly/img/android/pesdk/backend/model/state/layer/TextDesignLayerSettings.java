/*
 * Holds a text design's layout, text, random seed, colour and inversion flag. The text, layout,
 * seed and inversion setters all send CONFIG and only the colour setter sends COLOR, so a CONFIG
 * listener reacts to any of the former. createLayer makes the GL layer, and the parcel constructor
 * and writeToParcel carry the fields in one fixed order after the superclass's data.
 */
package ly.img.android.pesdk.backend.model.state.layer;

import android.graphics.Color;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.layer.TextDesignGlLayer;
import ly.img.android.pesdk.backend.layer.base.LayerI;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;

/**
 * A text design on the stage: its text, its layout, the seed its random parts are drawn with, its
 * colour and whether it is drawn inverted.
 */
public class TextDesignLayerSettings extends SpriteLayerSettings {

    public static final String CONFIG = "TextDesignLayerSettings.CONFIG";
    public static final String COLOR = "TextDesignLayerSettings.COLOR";

    @Nullable
    private TextDesign stickerConfig;
    @NonNull
    private String text = "";
    /**
     * Java's default 0 until setSeed; it is parcelled, so a restored layer keeps the same seed.
     */
    private long seed;
    private int color = Color.WHITE;
    private boolean inverted = false;

    public TextDesignLayerSettings(@Nullable TextDesign stickerConfig) {
        super();
        this.stickerConfig = stickerConfig;
    }

    protected TextDesignLayerSettings(Parcel parcel) {
        super(parcel);
        stickerConfig = parcel.readParcelable(TextDesign.class.getClassLoader());
        seed = parcel.readLong();
        color = parcel.readInt();
        // The flag travels as an int, 1 for true and 0 for false, matching writeToParcel.
        inverted = parcel.readInt() == 1;
        // The text is read last, mirroring writeToParcel; changing the order on one side breaks
        // the other.
        text = parcel.readString();
    }

    @NonNull
    public String getText() {
        return text;
    }

    public void setText(@NonNull String text) {
        this.text = text;
        dispatchEvent(CONFIG);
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
        // Shares CONFIG with the text and layout, so a seed change alone is announced as a config
        // change.
        dispatchEvent(CONFIG);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        // COLOR stays apart from CONFIG, so a listener can react to a colour change alone.
        dispatchEvent(COLOR);
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        dispatchEvent(CONFIG);
    }

    @NonNull
    @Override
    public Feature getFeature() {
        // SpriteLayerSettings checks this feature before the sprite's start and end times may
        // change.
        return Feature.TEXT_DESIGN;
    }

    @NonNull
    @Override
    public LayerI createLayer() {
        // Each call makes a new TextDesignGlLayer on this layer's state handler.
        return new TextDesignGlLayer(getStateHandler());
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(stickerConfig, flags);
        dest.writeLong(seed);
        dest.writeInt(color);
        dest.writeInt(inverted ? 1 : 0);
        dest.writeString(text);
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
