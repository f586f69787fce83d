/*
 * Captures a ComposeNavigator, two transition functions and a MutableState. When applied to an
 * AnimatedContentTransitionScope, it passes all four plus the scope to NavHostKt.C or NavHostKt.b
 * and returns that result.
 */
package androidx.navigation.compose;

import androidx.compose.animation.AnimatedContentTransitionScope;
import androidx.compose.runtime.MutableState;

import functional.UnaryFunction;

/** Computes a NavHost transition for the given animation scope, selected by {@code variant}. */
public final class q_2 implements UnaryFunction {
    /**
     * 0 chooses NavHostKt.C; any other value chooses NavHostKt.b.
     */
    public final int variant;
    public final ComposeNavigator navigator;
    public final UnaryFunction enterTransform;
    public final UnaryFunction exitTransform;
    public final MutableState visibleState;

    public q_2(ComposeNavigator navigator, UnaryFunction enterTransform, UnaryFunction exitTransform, MutableState visibleState, int variant) {
        this.variant = variant;
        this.navigator = navigator;
        this.enterTransform = enterTransform;
        this.exitTransform = exitTransform;
        this.visibleState = visibleState;
    }

    @Override // functional.UnaryFunction
    public final Object invoke(Object scopeArg) {
        int variant = this.variant;
        // Cast before the switch, so a non-scope argument throws ClassCastException for both
        // variants. The MutableState is held by reference, so its current value is whatever its
        // creator last wrote.
        AnimatedContentTransitionScope animatedContentTransitionScope = (AnimatedContentTransitionScope) scopeArg;
        switch (variant) {
            case 0:
                return NavHostKt.C(this.navigator, this.enterTransform, this.exitTransform, this.visibleState, animatedContentTransitionScope);
            default:
                return NavHostKt.b(this.navigator, this.enterTransform, this.exitTransform, this.visibleState, animatedContentTransitionScope);
        }
    }
}
