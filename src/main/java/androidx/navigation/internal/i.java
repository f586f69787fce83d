/*
 * Binds a NavDeepLink and, applied to a String, returns the result of NavDestinationImpl.d or
 * NavDestinationImpl.c called with the link and that string.
 */
package androidx.navigation.internal;

import androidx.navigation.NavDeepLink;

import functional.UnaryFunction;

/** Applies a deep link to a string value, selected by {@code variant}. */
public final class i implements UnaryFunction {
    public final int variant;
    public final NavDeepLink link;

    public i(NavDeepLink link, int variant) {
        this.variant = variant;
        this.link = link;
    }

    @Override // functional.UnaryFunction
    public final Object invoke(Object valueArg) {
        int variant = this.variant;
        // A null argument passes this cast and reaches either method, while a non-String argument
        // throws ClassCastException here; 0 selects d and any other variant selects c.
        String value = (String) valueArg;
        switch (variant) {
            case 0:
                return NavDestinationImpl.d(this.link, value);
            default:
                return NavDestinationImpl.c(this.link, value);
        }
    }
}
