/*
 * Holds only a kind and maps a single argument to one of fourteen static calls. Since it captures
 * nothing else, any two instances with the same kind behave identically.
 */
package androidx.navigation.compose;

import androidx.compose.animation.AnimatedContentTransitionScope;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.navigation.NavBackStackEntry;

import kotlin.jvm.functions.Function1;

/** Runs one of several merged one-argument lambda bodies, chosen by {@code a}. */
public final class f implements Function1 {
    public final int a;

    public f(int kind) {
        this.a = kind;
    }

    @Override
    public final Object invoke(Object value) {
        // Only kind 0 (CreationExtras) and kind 7 (NavBackStackEntry) take something other than a
        // scope. Every other kind casts the argument to AnimatedContentTransitionScope, so passing
        // the wrong value for a kind throws ClassCastException.
        switch (a) {
            case 0: return NavBackStackEntryProviderKt.a((CreationExtras) value);
            case 1: return NavHostKt.t((AnimatedContentTransitionScope) value);
            case 2: return NavHostKt.s((AnimatedContentTransitionScope) value);
            case 3: return NavHostKt.q((AnimatedContentTransitionScope) value);
            case 4: return NavHostKt.j((AnimatedContentTransitionScope) value);
            case 5: return NavHostKt.y((AnimatedContentTransitionScope) value);
            case 6: return NavHostKt.A((AnimatedContentTransitionScope) value);
            case 7: return NavHostKt.c((NavBackStackEntry) value);
            case 8: return NavHostKt.w((AnimatedContentTransitionScope) value);
            case 9: return NavHostKt.k((AnimatedContentTransitionScope) value);
            case 10: return NavHostKt.p((AnimatedContentTransitionScope) value);
            case 11: return NavHostKt.a((AnimatedContentTransitionScope) value);
            case 12: return NavHostKt.B((AnimatedContentTransitionScope) value);
            // Kind 13, and any unlisted value, ends up here.
            default: return NavHostKt.o((AnimatedContentTransitionScope) value);
        }
    }
}
