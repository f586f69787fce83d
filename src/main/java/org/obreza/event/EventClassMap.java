/*
 * A static table from each event-taking class to its event accessor class, filled once by the
 * static initializer when EventClassMap is first used. The merged maps go in first and the single
 * entries after them. Because HashMap.put replaces an existing value, a later entry wins over an
 * earlier one for the same class. Readers look up an accessor with the exact class object as the
 * key.
 */
package org.obreza.event;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's event index: for every class of the editor SDK that takes events, the class of its
 * event accessor. It joins the indexes of the SDK's modules; org.obreza.BRIVATIXEvents reads it.
 */
public final class EventClassMap {
    public static final Map<Class<?>, Class<?>> classMap = new HashMap<>();

    static {
        // putAll copies each map's entries in the order written here; a key that is already
        // present takes the value from the later map.
        classMap.putAll(ly.img.android.events.$EventAccessorMap.a);
        classMap.putAll(ly.img.android.pesdk.backend.adjustment.b.a.a);
        classMap.putAll(ly.img.android.pesdk.backend.brush.d.a.a);
        classMap.putAll(ly.img.android.pesdk.backend.filter.b.a.a);
        classMap.putAll(ly.img.android.pesdk.backend.focus.c.a.a);
        classMap.putAll(ly.img.android.pesdk.backend.frame.m.a.a);
        classMap.putAll(ly.img.android.pesdk.backend.overlay.c.a.a);
        classMap.putAll(ly.img.android.pesdk.backend.sticker.a.a.a);
        classMap.putAll(ly.img.android.pesdk.backend.text.c.a.a);
        // Entries put one at a time from here on replace any value that the merged maps gave for
        // the same class.
        classMap.put(ly.img.android.pesdk.backend.layer.TextDesignGlLayer.class,
            ly.img.android.pesdk.backend.layer.$TextDesignGlLayer_EventAccessor.class);
        // The SDK's own render operations whose accessors go through EventCallDispatcher.
        classMap.put(ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation.class,
            ly.img.android.pesdk.backend.operator.rox.$RoxLoadOperation_EventAccessor.class);
        classMap.put(ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation.class,
            ly.img.android.pesdk.backend.operator.rox.$RoxLayerCombineOperation_EventAccessor.class);
        classMap.put(ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation.class,
            ly.img.android.pesdk.backend.operator.rox.$RoxScreenOperation_EventAccessor.class);
        classMap.put(ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation.class,
            ly.img.android.pesdk.backend.operator.rox.$RoxVideoCompositionOperation_EventAccessor.class);
        classMap.put(ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation.class,
            ly.img.android.pesdk.backend.operator.rox.$RoxWatermarkOperation_EventAccessor.class);
        classMap.put(ly.img.android.pesdk.backend.views.abstracts.BrivaTixUITextureView.class,
            ly.img.android.pesdk.backend.views.abstracts.$BrivaTixUITextureView_EventAccessor.class);
    }

    /**
     * A private constructor: only the static map is used, and no instance is made.
     */
    private EventClassMap() {
    }
}
