/*
 * Holds the full argument list of NavHostKt.n and forwards it unchanged when invoked as a
 * (Composer, Integer) callback. The list is a controller, two strings, a modifier, an alignment,
 * six Function1 slots and three ints. There is a single layout and no kind switch, so every field
 * keeps its declared type and the stored values need no casts.
 */
package androidx.navigation.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class n implements Function2 {
    public final NavHostController a;
    public final String c;
    public final Modifier d;
    public final Alignment e;
    public final String f;
    public final Function1 g;
    public final Function1 h;
    public final Function1 i;
    public final Function1 j;
    public final Function1 k;
    public final Function1 l;
    public final int m;
    public final int n;
    public final int o;

    public n(NavHostController navHostController, String route,
            Modifier modifier, Alignment alignment, String name, Function1 slot1, Function1 slot2,
            Function1 slot3, Function1 slot4, Function1 slot5, Function1 slot6, int changedFlags,
            int changedFlags2, int defaultFlags) {
        this.a = navHostController;
        this.c = route;
        this.d = modifier;
        this.e = alignment;
        this.f = name;
        this.g = slot1;
        this.h = slot2;
        this.i = slot3;
        this.j = slot4;
        this.k = slot5;
        this.l = slot6;
        this.m = changedFlags;
        this.n = changedFlags2;
        this.o = defaultFlags;
    }

    @Override
    public final Object invoke(Object composerInput, Object flagsInput) {
        Composer composer = (Composer) composerInput;
        // The only casts apply to the incoming arguments; a null int throws NullPointerException
        // while unboxing.
        int intValue = (Integer) flagsInput;
        int changedFlags2 = this.n;
        int defaultFlags = this.o;
        // Field m is passed directly, while n and o go through locals. The argument order matches
        // the constructor's parameter order exactly.
        return NavHostKt.n(a, c, d, e, f, g, h, i, j, k, l, m, changedFlags2, defaultFlags, composer, intValue);
    }
}
