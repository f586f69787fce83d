/*
 * Captures every argument of one of two NavHostKt overloads, g for kind 0 and h for kind 1, and
 * replays them when invoked as a (Composer, Integer) callback. Both kinds share the fields for the
 * controller, modifier, alignment, map, six Function1 slots and three ints. The only difference is
 * which of d and q is passed in which position. No field is reassigned between construction and
 * invoke.
 */
package androidx.navigation.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.navigation.NavHostController;

import navhost.NavHostTheme;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** Runs one of two merged composable lambda bodies, chosen by {@code a}. */
public final class l implements Function2 {
    public final int a;
    public final NavHostController c;
    public final NavHostTheme d;
    public final Modifier e;
    public final Alignment f;
    public final Map g;
    public final Function1 h;
    public final Function1 i;
    public final Function1 j;
    public final Function1 k;
    public final Function1 l;
    public final Function1 m;
    public final int n;
    public final int o;
    public final int p;
    public final Object q;

    /**
     * Kind 0: content is kept untyped in q and passed to NavHostKt.g as the second argument, while
     * the graph in d goes fifth.
     */
    public l(NavHostController navHostController, Object content, Modifier modifier,
            Alignment alignment, NavHostTheme graph, Map extras, Function1 slot1, Function1 slot2,
            Function1 slot3, Function1 slot4, Function1 slot5, Function1 slot6, int changedFlags,
            int defaultFlags, int extraFlags) {
        this.a = 0;
        this.c = navHostController;
        this.q = content;
        this.e = modifier;
        this.f = alignment;
        this.d = graph;
        this.g = extras;
        this.h = slot1;
        this.i = slot2;
        this.j = slot3;
        this.k = slot4;
        this.l = slot5;
        this.m = slot6;
        this.n = changedFlags;
        this.o = defaultFlags;
        this.p = extraFlags;
    }

    /**
     * Kind 1: graph goes to d and content to q, and invoke casts q back to NavHostTheme. A call
     * whose second argument is statically a NavHostTheme resolves to this more specific
     * constructor. Reaching kind 0 with a theme in that position therefore needs the value typed
     * as Object.
     */
    public l(NavHostController navHostController, NavHostTheme graph, Modifier modifier,
            Alignment alignment, NavHostTheme content, Map extras, Function1 slot1, Function1 slot2,
            Function1 slot3, Function1 slot4, Function1 slot5, Function1 slot6, int changedFlags,
            int defaultFlags, int extraFlags) {
        this.a = 1;
        this.c = navHostController;
        this.d = graph;
        this.e = modifier;
        this.f = alignment;
        this.q = content;
        this.g = extras;
        this.h = slot1;
        this.i = slot2;
        this.j = slot3;
        this.k = slot4;
        this.l = slot5;
        this.m = slot6;
        this.n = changedFlags;
        this.o = defaultFlags;
        this.p = extraFlags;
    }

    @Override
    public final Object invoke(Object composerInput, Object flagsInput) {
        int kind = this.a;
        Composer composer = (Composer) composerInput;
        switch (kind) {
            case 0: {
                int intValue = (Integer) flagsInput;
                int defaultFlags = this.o;
                int extraFlags = this.p;
                // Only o and p are copied to locals; n is read straight from its field, with the
                // same effect.
                return NavHostKt.g(c, q, e, f, d, g, h, i, j, k, l, m, n, defaultFlags, extraFlags, composer, intValue);
            }
            default: {
                int intValue = (Integer) flagsInput;
                int defaultFlags = this.o;
                int extraFlags = this.p;
                return NavHostKt.h(c, d, e, f, (NavHostTheme) q, g, h, i, j, k, l, m, n, defaultFlags, extraFlags, composer, intValue);
            }
        }
    }
}
