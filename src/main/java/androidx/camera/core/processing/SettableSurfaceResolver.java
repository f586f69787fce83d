/*
 * Resolves a CallbackToFutureAdapter completer against either a SettableSurface or a
 * SurfaceOutputImpl, chosen by the selector.
 */
package androidx.camera.core.processing;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class SettableSurfaceResolver implements CallbackToFutureAdapter.Resolver {
    public final int selector;
    public final Object target;

    public SettableSurfaceResolver(Object obj, int i) {
        this.selector = i;
        this.target = obj;
    }

    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        int i = this.selector;
        // Only 0 takes the SettableSurface path; any other value casts target to
        // SurfaceOutputImpl, which throws ClassCastException if target is a SettableSurface.
        if (i == 0) {
            return SurfaceEdge.SettableSurface.e((SurfaceEdge.SettableSurface) this.target, completer);
        }
        return SurfaceOutputImpl.a((SurfaceOutputImpl) this.target, completer);
    }
}
