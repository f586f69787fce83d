/*
 * Wires up an app-level event dispatcher. a(...) instantiates thirty-one helper objects, each
 * given the same StateManager. f(...) resolves an event source to a class through
 * EventClassMap.classMap, trying the runtime class first and then each superclass. The two methods
 * share no state, and f only reads the static map.
 */
package org.obreza;

import androidx.annotation.Keep;

import ly.img.android.pesdk.a.a.a.b_2;
import ly.img.android.pesdk.backend.frame.k_2;
import ly.img.android.pesdk.backend.model.state.manager.BrivatixEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.StateManager;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.video_trim.a;
import org.obreza.event.EventClassMap;

public class BRIVATIXEvents extends BrivatixEventDispatcher {

    @Keep
    public BRIVATIXEvents(final StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    public void a(final StateManager stateManager) {
        // Each object is built for its constructor's effect on stateManager and then dropped, and
        // these lines run in the order written.
        new a(stateManager);
        new ly.img.android.pesdk.ui.n.a(stateManager);
        new b_2(stateManager);
        new ly.img.android.pesdk.ui.o.a(stateManager);
        new ly.img.android.pesdk.ui.adjustment.a(stateManager);
        new ly.img.android.pesdk.ui.j.a(stateManager);
        new ly.img.android.pesdk.a.a.d.b_2(stateManager);
        new ly.img.android.pesdk.ui.a(stateManager);
        new ly.img.android.pesdk.ui.l.a(stateManager);
        new ly.img.android.pesdk.ui.video_library.a(stateManager);
        new ly.img.android.pesdk.a.d.a.a(stateManager);
        new ly.img.android.pesdk.a.a.b.a(stateManager);
        new ly.img.android.pesdk.ui.q.a(stateManager);
        new ly.img.android.pesdk.ui.r.a(stateManager);
        new ly.img.android.pesdk.ui.video_composition.a(stateManager);
        new ly.img.android.pesdk.ui.text_design.a(stateManager);
        new ly.img.android.pesdk.a.c.a.a(stateManager);
        new ly.img.android.pesdk.a.a.c.a(stateManager);
        new ly.img.android.pesdk.ui.filter.a(stateManager);
        new ly.img.android.pesdk.ui.transform.a(stateManager);
        new ly.img.android.pesdk.a.d.b.a(stateManager);
        new ly.img.android.pesdk.backend.overlay.a(stateManager);
        new ly.img.android.pesdk.a.b.a.b_2(stateManager);
        new k_2(stateManager);
        new ly.img.android.pesdk.ui.s.a(stateManager);
        new ly.img.android.pesdk.backend.text_design.a(stateManager);
        new ly.img.android.pesdk.ui.audio_composition.a(stateManager);
        new ly.img.android.pesdk.backend.sticker_smart.a(stateManager);
        new ly.img.android.pesdk.assets.filter.basic.b_2(stateManager);
        new ly.img.android.pesdk.ui.sticker.a(stateManager);
        new ly.img.android.pesdk.ui.overlay.a(stateManager);
    }

    @Override
    protected Class<?> f(final Object eventSource) {
        // A null eventSource throws NullPointerException here.
        Class<?> sourceClass = eventSource.getClass();
        Class<?> eventClass = EventClassMap.classMap.get(sourceClass);
        // Walk up the class hierarchy until a mapped class is found
        for (; eventClass == null; ) {
            sourceClass = sourceClass.getSuperclass();
            eventClass = EventClassMap.classMap.get(sourceClass);
            // Example: for a source of class C extending B, with only B mapped, C misses, B hits
            // and B's entry is returned. If nothing is mapped, C and B miss, Object is looked up,
            // and the loop then breaks and returns that lookup's result.
            if (sourceClass == null || sourceClass == Object.class) {
                break;
            }
        }
        return eventClass;
    }
}
