/*
 * Holds an image sticker's asset, two tint colours and opacity as plain fields, and each setter
 * announces its change with its own event so a listener can tell which value moved. createLayer
 * makes the GL layer for it. The parcel constructor, writeToParcel and CREATOR carry these fields
 * after the sprite superclass's data.
 */
package ly.img.android.pesdk.backend.model.state.layer;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.layer.StickerGlLayer;
import ly.img.android.pesdk.backend.layer.base.LayerI;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;

/**
 * An image sticker on the stage: its asset, the colours it is tinted or inked with (0 for none)
 * and its opacity.
 */
public class ImageStickerLayerSettings extends SpriteLayerSettings {

    public static final String CONFIG = "ImageStickerLayerSettings.CONFIG";
    public static final String SOLID_COLOR = "ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR";
    public static final String COLORIZE_COLOR = "ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR";
    public static final String OPACITY = "ImageStickerLayerSettings.SpriteLayer.OPACITY";

    @Nullable
    private ImageStickerAsset stickerConfig;
    private int solidColor = 0;
    private int colorizeColor = 0;
    /**
     * Full opacity until setStickerOpacity changes it; no range is enforced on the value here.
     */
    private float opacity = 1f;

    public ImageStickerLayerSettings(@Nullable ImageStickerAsset stickerConfig) {
        super();
        this.stickerConfig = stickerConfig;
    }

    protected ImageStickerLayerSettings(Parcel parcel) {
        super(parcel);
        // Reads in the order writeToParcel writes: asset, solid colour, colorize colour, opacity,
        // after the superclass has read its part; reordering either side shifts every later value.
        stickerConfig = parcel.readParcelable(ImageStickerAsset.class.getClassLoader());
        solidColor = parcel.readInt();
        colorizeColor = parcel.readInt();
        opacity = parcel.readFloat();
    }

    @Nullable
    public ImageStickerAsset getStickerConfig() {
        return stickerConfig;
    }

    public void setStickerConfig(@Nullable ImageStickerAsset stickerConfig) {
        this.stickerConfig = stickerConfig;
        // The event fires on every call, even when the same asset is set again.
        dispatchEvent(CONFIG);
    }

    public int getSolidColor() {
        return solidColor;
    }

    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        dispatchEvent(SOLID_COLOR);
    }

    public void setStickerSolidColor(int solidColor) {
        // Delegates to setSolidColor, so it sends SOLID_COLOR as well.
        setSolidColor(solidColor);
    }

    public int getColorizeColor() {
        return colorizeColor;
    }

    public void setColorizeColor(int colorizeColor) {
        this.colorizeColor = colorizeColor;
        dispatchEvent(COLORIZE_COLOR);
    }

    public void setStickerColorizeColor(int colorizeColor) {
        // Delegates to setColorizeColor, event included.
        setColorizeColor(colorizeColor);
    }

    public float getStickerOpacity() {
        return opacity;
    }

    public void setStickerOpacity(float opacity) {
        this.opacity = opacity;
        dispatchEvent(OPACITY);
    }

    @NonNull
    @Override
    public Feature getFeature() {
        // SpriteLayerSettings.isAllowedWithLicensed checks this feature, so it decides whether the
        // sprite's start and end times may change.
        return Feature.STICKER;
    }

    @NonNull
    @Override
    public LayerI createLayer() {
        // Each call builds a new StickerGlLayer on this layer's state handler; the settings do not
        // keep a reference to it.
        return new StickerGlLayer(getStateHandler());
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null asset is written as null and read back as null.
        dest.writeParcelable(stickerConfig, flags);
        dest.writeInt(solidColor);
        dest.writeInt(colorizeColor);
        dest.writeFloat(opacity);
    }

    public static final Creator<ImageStickerLayerSettings> CREATOR = new Creator<ImageStickerLayerSettings>() {
        @Override
        public ImageStickerLayerSettings createFromParcel(Parcel source) {
            return new ImageStickerLayerSettings(source);
        }

        @Override
        public ImageStickerLayerSettings[] newArray(int size) {
            return new ImageStickerLayerSettings[size];
        }
    };
}
