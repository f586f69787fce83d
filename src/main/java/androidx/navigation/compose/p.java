/*
 * Captures the full argument set of three NavHostKt functions and, when invoked with a Composer
 * and a Number, forwards everything to the one the variant selects. Every field is typed, so each
 * branch passes the same eleven stored values in the same order, followed by the composer and the
 * unboxed int.
 */
package androidx.navigation.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.navigation.NavGraph;
import androidx.navigation.NavHostController;

import functional.UnaryFunction;
import kotlin.jvm.functions.Function2;

/** Restart lambda for the NavHost composables, selected by {@code variant}. */
public final class p implements Function2 {
    /**
     * 0 picks NavHostKt.i, 1 picks NavHostKt.f, and any other value picks NavHostKt.e.
     */
    public final int variant;
    public final Alignment alignment;
    public final int changed;
    public final int changedDefault;
    public final UnaryFunction enterTransition;
    public final UnaryFunction exitTransition;
    public final Modifier modifier;
    public final NavHostController navController;
    public final NavGraph navGraph;
    public final UnaryFunction popEnterTransition;
    public final UnaryFunction popExitTransition;
    public final UnaryFunction sizeTransform;

    /**
     * One constructor serves all three variants. No argument is checked, so a null graph or null
     * transition function reaches the target as given.
     */
    public p(NavHostController navController, NavGraph navGraph, Modifier modifier, Alignment alignment, UnaryFunction enterTransition, UnaryFunction exitTransition, UnaryFunction popEnterTransition, UnaryFunction popExitTransition, UnaryFunction sizeTransform, int changed, int changedDefault, int variant) {
        this.variant = variant;
        this.navController = navController;
        this.navGraph = navGraph;
        this.modifier = modifier;
        this.alignment = alignment;
        this.enterTransition = enterTransition;
        this.exitTransition = exitTransition;
        this.popEnterTransition = popEnterTransition;
        this.popExitTransition = popExitTransition;
        this.sizeTransform = sizeTransform;
        this.changed = changed;
        this.changedDefault = changedDefault;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        int variant = this.variant;
        // Cast once before the switch because every branch needs the composer; the int conversion
        // stays inside each branch and throws if changedArg is null.
        Composer composer = (Composer) composerArg;
        switch (variant) {
            case 0: {
                int intValue = ((Number) changedArg).intValue();
                return NavHostKt.i(this.navController, this.navGraph, this.modifier, this.alignment, this.enterTransition, this.exitTransition, this.popEnterTransition, this.popExitTransition, this.sizeTransform, this.changed, this.changedDefault, composer, intValue);
            }
            case 1: {
                int intValue = ((Number) changedArg).intValue();
                return NavHostKt.f(this.navController, this.navGraph, this.modifier, this.alignment, this.enterTransition, this.exitTransition, this.popEnterTransition, this.popExitTransition, this.sizeTransform, this.changed, this.changedDefault, composer, intValue);
            }
            default: {
                int intValue = ((Number) changedArg).intValue();
                return NavHostKt.e(this.navController, this.navGraph, this.modifier, this.alignment, this.enterTransition, this.exitTransition, this.popEnterTransition, this.popExitTransition, this.sizeTransform, this.changed, this.changedDefault, composer, intValue);
            }
        }
    }
}
