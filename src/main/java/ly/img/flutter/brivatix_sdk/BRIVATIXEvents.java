/*
 * Routes state events for the Flutter plugin. a(...) constructs three helpers on the supplied
 * StateManager. f(...) returns the class mapped to an event source's runtime type, or to its
 * nearest mapped superclass.
 */
package ly.img.flutter.brivatix_sdk;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.model.state.manager.StateManager;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class BRIVATIXEvents extends ly.img.android.pesdk.backend.model.state.manager.BrivatixEventDispatcher {

    @Keep
    public BRIVATIXEvents(final StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    public void a(final StateManager stateManager) {
        // The three constructions run in the listed order, and their results are discarded.
        new ly.img.android.pesdk.ui.q.a(stateManager);
        new ly.img.android.pesdk.ui.a(stateManager);
        new ly.img.android.pesdk.ui.j.a(stateManager);
    }

    @Override
    protected Class<?> f(final Object eventSource) {
        Class<?> sourceClass = eventSource.getClass();
        Class<?> eventClass = ly.img.flutter.brivatix_sdk.c.a.a.get(sourceClass);
        // Walk up the class hierarchy until a mapped class is found
        for (; eventClass == null; ) {
            sourceClass = sourceClass.getSuperclass();
            eventClass = ly.img.flutter.brivatix_sdk.c.a.a.get(sourceClass);
            // The stop test comes after the lookup, so Object.class itself is looked up before the
            // loop ends, and that last lookup's result is what gets returned.
            if (sourceClass == null || sourceClass == Object.class) {
                break;
            }
        }
        return eventClass;
    }
}
