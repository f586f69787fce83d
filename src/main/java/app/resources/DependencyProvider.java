/*
 * Supplier that builds a new object on every get call, choosing by kind how to use its two held
 * providers. Kind 0 pulls a Store and a Scheduler from them and wires both into a new Coordinator.
 * Any other kind treats primary as a context holder and secondary as a ProviderHelper, calls get
 * on the helper, and returns a fresh DefaultHolder. Nothing is cached between calls.
 */
package app.resources;

import android.content.Context;

public final class DependencyProvider implements di.Supplier {
    public final int kind;
    public final factory.Provider2 primary;
    public final factory.Provider2 secondary;

    public DependencyProvider(factory.Provider2 primary, factory.Provider2 secondary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                // Both casts throw ClassCastException unless the providers handed to the
                // constructor have these types for kind 0.
                Store store = (Store) ((ValueProvider) primary).get();
                Scheduler scheduler = (Scheduler) secondary.get();
                Coordinator coordinator = new Coordinator(store, scheduler);
                return coordinator;
            default:
                messaging.ContextHolder contextHolder = (messaging.ContextHolder) primary;
                Context context = (Context) contextHolder.instance;
                ProviderHelper providerHelper = (ProviderHelper) secondary;
                providerHelper.get();
                DefaultHolder holder = new DefaultHolder();
                return holder;
        }
    }
}
