package ly.img.android.pesdk.backend.sticker.a;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.layer.$StickerGlLayer_EventAccessor;
import ly.img.android.pesdk.backend.layer.StickerGlLayer;

/** The sticker module's event index: class to event accessor class. */
public final class a {
    public static final Map<Class<?>, Class<?>> a = new HashMap<>();

    static {
        a.put(StickerGlLayer.class, $StickerGlLayer_EventAccessor.class);
    }

    private a() {
    }
}
