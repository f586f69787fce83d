/*
 * Turns one argument into a result using a captured source. Kind 0 pairs the captured Context with
 * an incoming Bundle; every other kind pairs a captured Function1 with an incoming
 * AnimatedContentTransitionScope.
 */
package androidx.navigation.compose;

import android.content.Context;
import android.os.Bundle;

import androidx.compose.animation.AnimatedContentTransitionScope;

import kotlin.jvm.functions.Function1;

public final class i implements Function1 {
    public final int a;
    public final Object c;

    public i(Object source, int kind) {
        this.a = kind;
        this.c = source;
    }

    @Override
    public final Object invoke(Object value) {
        switch (a) {
            case 0: return NavHostControllerKt__NavHostController_androidKt.b((Context) c, (Bundle) value);
            default: return NavHostKt.z((Function1) c, (AnimatedContentTransitionScope) value);
        }
    }
}
