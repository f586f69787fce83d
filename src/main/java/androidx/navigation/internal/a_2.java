/*
 * Binds a NavControllerImpl so that a NavDestination can be handed to one of two of its static
 * methods through the UnaryFunction interface.
 */
package androidx.navigation.internal;

import androidx.navigation.NavDestination;

import functional.UnaryFunction;

/** Forwards a destination to one of the controller's handlers, selected by {@code variant}. */
public final class a_2 implements UnaryFunction {
    /**
     * 0 calls NavControllerImpl.n and every other value calls NavControllerImpl.f, each with the
     * bound controller first and the destination second.
     */
    public final int variant;
    public final NavControllerImpl controller;

    public a_2(NavControllerImpl controller, int variant) {
        this.variant = variant;
        this.controller = controller;
    }

    @Override // functional.UnaryFunction
    public final Object invoke(Object destinationArg) {
        int variant = this.variant;
        NavDestination navDestination = (NavDestination) destinationArg;
        switch (variant) {
            case 0:
                return NavControllerImpl.n(this.controller, navDestination);
            default:
                return NavControllerImpl.f(this.controller, navDestination);
        }
    }
}
