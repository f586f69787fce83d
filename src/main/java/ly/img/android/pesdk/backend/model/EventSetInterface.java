package ly.img.android.pesdk.backend.model;

import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

/** What an event call sees of the state handler that dispatches it. */
public interface EventSetInterface {

    /** True if the event was dispatched before, so a handler registered later catches up. */
    boolean hasInitCall(String event);

    <T extends StateObservable<?>> T getStateModel(Class<T> modelClass);

    /** Runs the callback for the object once the delay has passed; a new call restarts it. */
    void setTimeOut(long delayInMillis, Object object, TimeOutCallback callback);

    interface TimeOutCallback {
        void onTimeOut(EventSetInterface eventSet, Object object);
    }
}
