/*
 * Resolves event classes for a state dispatcher. a(...) builds two helper objects from the given
 * StateManager. f(...) maps an event source to a class by looking up its runtime class, then each
 * superclass in turn, in one static table.
 */
package ly.img.android.pesdk.ui.video_trim;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.model.state.manager.BrivatixEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.StateManager;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class BRIVATIXEvents extends BrivatixEventDispatcher {

    @Keep
    public BRIVATIXEvents(final StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    public void a(final StateManager stateManager) {
        // Both objects are created only for what their constructors do; no reference to either is
        // kept.
        new a(stateManager);
        new ly.img.android.pesdk.ui.a(stateManager);
    }

    @Override
    protected Class<?> f(final Object eventSource) {
        Class<?> sourceClass = eventSource.getClass();
        Class<?> eventClass = ly.img.android.pesdk.ui.video_trim.f.a.a.get(sourceClass);
        // Walk up the class hierarchy until a mapped class is found
        for (; eventClass == null; ) {
            sourceClass = sourceClass.getSuperclass();
            eventClass = ly.img.android.pesdk.ui.video_trim.f.a.a.get(sourceClass);
            if (sourceClass == null || sourceClass == Object.class) {
                break;
            }
        }
        return eventClass;
    }
}
