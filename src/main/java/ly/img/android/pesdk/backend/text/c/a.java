package ly.img.android.pesdk.backend.text.c;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.layer.$TextGlLayer_EventAccessor;
import ly.img.android.pesdk.backend.layer.TextGlLayer;

/** The text module's event index: class to event accessor class. */
public final class a {
    public static final Map<Class<?>, Class<?>> a = new HashMap<>();

    static {
        a.put(TextGlLayer.class, $TextGlLayer_EventAccessor.class);
    }

    private a() {
    }
}
