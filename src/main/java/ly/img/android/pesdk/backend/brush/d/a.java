package ly.img.android.pesdk.backend.brush.d;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.layer.$PaintGlLayer_EventAccessor;
import ly.img.android.pesdk.backend.layer.PaintGlLayer;

/** The brush module's event index: class to event accessor class. */
public final class a {
    public static final Map<Class<?>, Class<?>> a = new HashMap<>();

    static {
        a.put(PaintGlLayer.class, $PaintGlLayer_EventAccessor.class);
    }

    private a() {
    }
}
