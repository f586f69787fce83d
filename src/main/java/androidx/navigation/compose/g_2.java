/*
 * Supplies a value on demand from one captured source. For kind 0 it passes a Context to
 * NavHostControllerKt__NavHostController_androidKt.a; for any other kind it passes a State to
 * NavHostKt.D.
 */
package androidx.navigation.compose;

import android.content.Context;

import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function0;

public final class g_2 implements Function0 {
    public final int a;
    public final Object c;

    public g_2(Object source, int kind) {
        this.a = kind;
        this.c = source;
    }

    @Override
    public final Object invoke() {
        switch (a) {
            case 0: return NavHostControllerKt__NavHostController_androidKt.a((Context) c);
            default: return NavHostKt.D((State) c);
        }
    }
}
