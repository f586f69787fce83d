package ly.img.android.pesdk.backend.model.state.manager;

import androidx.annotation.Nullable;

/**
 * The generated event index of one module (its BRIVATIXEvents): it names the event accessor class
 * of an object's class and registers the module's parts with a StateManager.
 */
public abstract class BrivatixEventDispatcher {

    protected final StateHandler stateHandler;

    public BrivatixEventDispatcher(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    /** The accessor class for the object's class or its nearest mapped superclass, or null. */
    @Nullable
    protected abstract Class<?> f(Object eventObject);

    /** Registers the module's parts with the state manager. */
    public abstract void a(StateManager stateManager);
}
