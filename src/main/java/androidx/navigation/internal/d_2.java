/*
 * Adapts LifecycleEventObserver callbacks to one of two static handlers, passing the stored
 * target, the owner and the event through unchanged.
 */
package androidx.navigation.internal;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.internal.SavedStateRegistryImpl;

/** Lifecycle observer forwarding events to the target, selected by {@code variant}. */
public final class d_2 implements LifecycleEventObserver {
    public final int variant;
    /**
     * Typed as Object because variant 0 expects a NavControllerImpl and every other variant a
     * SavedStateRegistryImpl. The cast runs per event, so a mismatched target fails only when the
     * first lifecycle event arrives.
     */
    public final Object target;

    public d_2(Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        int variant = this.variant;
        Object target = this.target;
        switch (variant) {
            case 0:
                NavControllerImpl.g((NavControllerImpl) target, lifecycleOwner, event);
                return;
            default:
                SavedStateRegistryImpl.a((SavedStateRegistryImpl) target, lifecycleOwner, event);
                return;
        }
    }
}
