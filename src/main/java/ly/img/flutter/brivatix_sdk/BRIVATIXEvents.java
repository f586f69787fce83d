package ly.img.flutter.brivatix_sdk;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.model.state.manager.g_2;
import ly.img.android.pesdk.backend.model.state.manager.h_2;

public class BRIVATIXEvents extends ly.img.android.pesdk.backend.model.state.manager.BrivatixEventDispatcher {

    @Keep
    public BRIVATIXEvents(final h_2 stateHandler) {
        super(stateHandler);
    }

    @Override
    public void a(final g_2 stateManager) {
        new ly.img.android.pesdk.ui.q.a(stateManager);
        new ly.img.android.pesdk.ui.a(stateManager);
        new ly.img.android.pesdk.ui.j.a(stateManager);
    }

    @Override
    protected Class<?> f(final Object eventSource) {
        Class<?> sourceClass = eventSource.getClass();
        // Example: for C extending B, with only B mapped, the loop returns B's entry.
        Class<?> eventClass = ly.img.flutter.brivatix_sdk.c.a.a_4.get(sourceClass);
        // Walk up the class hierarchy until a mapped class is found
        for (; eventClass == null; ) {
            sourceClass = sourceClass.getSuperclass();
            eventClass = ly.img.flutter.brivatix_sdk.c.a.a_4.get(sourceClass);
            // The break comes after the lookup, so Object's own entry still counts. With no mapped
            // ancestor, the method returns null.
            if (sourceClass == null || sourceClass == Object.class) {
                break;
            }
        }
        return eventClass;
    }
}
