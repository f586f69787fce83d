/*
 * Static lookup from the two filter operation classes to their generated event accessor classes.
 * It is filled once, when the class initializes, and the private constructor keeps the class from
 * being instantiated.
 */
package ly.img.android.pesdk.backend.filter.b;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.operator.preview.$GlFilterOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation;
import ly.img.android.pesdk.backend.operator.rox.$RoxFilterOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation;

/** The filter module's event index: class to event accessor class. */
public final class a {
    public static final Map<Class<?>, Class<?>> a = new HashMap<>();

    static {
        a.put(GlFilterOperation.class, $GlFilterOperation_EventAccessor.class);
        a.put(RoxFilterOperation.class, $RoxFilterOperation_EventAccessor.class);
    }

    private a() {
    }
}
