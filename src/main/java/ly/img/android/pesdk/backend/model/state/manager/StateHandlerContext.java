package ly.img.android.pesdk.backend.model.state.manager;

import androidx.annotation.NonNull;

/** A context (activity, view) that holds a StateHandler. */
public interface StateHandlerContext {
    @NonNull
    StateHandler getStateHandler();
}
