package ly.img.android.pesdk.backend.model;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Routes the events of one class to its handlers: event name to call, split by the thread the
 * handler runs on, plus the call that runs once when an object of the class is registered.
 */
public interface EventAccessorInterface {

    interface Call {
        /**
         * @param revert true when the event comes from an undo or redo.
         */
        void call(EventSetInterface eventSet, Object object, boolean revert);
    }

    @NonNull
    Map<String, Call> getSynchronyCalls();

    @NonNull
    Map<String, Call> getMainThreadCalls();

    @NonNull
    Map<String, Call> getWorkerThreadCalls();

    @NonNull
    Call getInitCall();
}
