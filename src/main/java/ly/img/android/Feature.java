package ly.img.android;

import androidx.annotation.Nullable;

/** The features a licence can hold. */
public enum Feature {
    TEXT, BRUSH, FOCUS, FRAME, MAGIC, CAMERA, FILTER, STICKER, OVERLAY, TRANSFORM, ADJUSTMENTS,
    TEXT_DESIGN, TRIM, AUDIO, VIDEO_LIBRARY, COMPOSITION, ALLOW_CUSTOM_ASSET, WHITE_LABEL,
    NO_EXPORT_TRACKING;

    /** The feature a licence names ("text_design", "textDesign" ...), or null for an unknown name. */
    @Nullable
    public static Feature parse(String name) {
        String key = name.replace("_", "").replace("-", "");
        for (Feature feature : values()) {
            if (feature.name().replace("_", "").equalsIgnoreCase(key)) {
                return feature;
            }
        }
        return null;
    }
}
