/*
 * Maps the adjustment module's clarity and sharpness operation classes to their generated event
 * accessor classes, in a static map filled once at class initialisation.
 */
package ly.img.android.pesdk.backend.adjustment.b;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.operator.rox.$RoxClarityOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.$RoxSharpnessOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation;

/** The adjustment module's event index: class to event accessor class. */
public final class a {
    /**
     * Looked up by exact class, so an operation not listed here has no entry in this map.
     */
    public static final Map<Class<?>, Class<?>> a = new HashMap<>();

    static {
        a.put(RoxClarityOperation.class, $RoxClarityOperation_EventAccessor.class);
        a.put(RoxSharpnessOperation.class, $RoxSharpnessOperation_EventAccessor.class);
    }

    private a() {
    }
}
