package ly.img.android.pesdk.backend.model.state.manager;

import androidx.annotation.Nullable;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import ly.img.android.BRIVATIXProduct;
import ly.img.android.Feature;

/**
 * Base of every state and settings model: it is bound to one StateHandler, reads the other models
 * through it and dispatches its events on it.
 */
public abstract class StateObservable<E> {

    @Nullable
    private volatile StateHandler stateHandler = null;
    /** The product of the settings list the model belongs to; its licence counts until a StateHandler holds the model. */
    @Nullable
    BRIVATIXProduct listProduct = null;

    /** Called once the model belongs to a StateHandler. */
    public void onBind(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    /** Called after binding, once the model's own event handlers are registered. */
    public void onCreate() {
    }

    public StateHandler getStateHandler() {
        return stateHandler;
    }

    public StateHandler getSettingsHandler() {
        return stateHandler;
    }

    public boolean isBound() {
        return stateHandler != null;
    }

    /** Dispatches the event on the bound StateHandler; an unbound model has no listeners. */
    public void dispatchEvent(String event) {
        dispatchEvent(event, false);
    }

    protected void dispatchEvent(String event, boolean revert) {
        StateHandler handler = stateHandler;
        if (handler != null) {
            handler.dispatchEvent(event, revert);
        }
    }

    public <T extends StateObservable<?>> T getStateModel(Class<T> modelClass) {
        return requireHandler().getStateModel(modelClass);
    }

    public <T extends StateObservable<?>> T getSettingsModel(Class<T> modelClass) {
        return getStateModel(modelClass);
    }

    public <T extends StateObservable<?>> T getStateModel(KClass<T> modelClass) {
        return requireHandler().getStateModel(JvmClassMappingKt.getJavaClass(modelClass));
    }

    @Nullable
    public BRIVATIXProduct getProduct() {
        StateHandler handler = stateHandler;
        return handler != null ? handler.getProduct() : null;
    }

    /** True only if the licence of the handler's product (or, unbound, the list's product) holds the feature. */
    public boolean hasFeature(Feature feature) {
        StateHandler handler = stateHandler;
        return handler != null ? handler.hasFeature(feature) : listProduct != null && listProduct.hasFeature(feature);
    }

    private StateHandler requireHandler() {
        StateHandler handler = stateHandler;
        if (handler == null) {
            throw new IllegalStateException(getClass().getSimpleName() + " is not bound to a StateHandler");
        }
        return handler;
    }
}
