/*
 * Bundles the twelve captured arguments of a large composable call so it can run later as a
 * (Composer, Integer) callback. Kind 0 targets NavHostKt.u and kind 1 targets MessageComposerKt.c.
 * Both kinds reuse the same ten object fields, so a field such as j holds a NavHostController in
 * one case and a TextInput in the other. The ints h and i ride along unchanged, just ahead of the
 * composer and the incoming int.
 */
package androidx.navigation.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.navigation.NavHostController;

import io.intercom.android.sdk.m5.conversation.states.ComposerState;
import io.intercom.android.sdk.m5.conversation.ui.components.composer.MessageComposerKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import composer.MessageComposerState;

/** Runs one of two merged composable lambda bodies, chosen by {@code a}. */
public final class k implements Function2 {
    public final int a;
    public final Modifier c;
    public final Function1 d;
    public final Object j;
    public final Object k;
    public final Object l;
    public final Function1 e;
    public final Function1 f;
    public final Function1 g;
    public final Object m;
    public final Object n;
    public final int h;
    public final int i;

    /**
     * Kind 0 constructor. Values are stored so invoke can read them back in NavHostKt.u order:
     * input, callback, modifier, alignment, label, content, the three slots, extra, then both flag
     * ints.
     */
    public k(NavHostController input, String callback, Modifier modifier,
            Alignment alignment, String label, Function1 content, Function1 slot1, Function1 slot2,
            Function1 slot3, Function1 extra, int changedFlags, int defaultFlags) {
        this.a = 0;
        this.j = input;
        this.k = callback;
        this.c = modifier;
        this.m = alignment;
        this.l = label;
        this.d = content;
        this.e = slot1;
        this.f = slot2;
        this.g = slot3;
        this.n = extra;
        this.h = changedFlags;
        this.i = defaultFlags;
    }

    /**
     * Kind 1 constructor. Modifier and content come first because MessageComposerKt.c takes them
     * first; the remaining objects land in j, k, l, e, f, g, m and n in call order.
     */
    public k(Modifier modifier, Function1 content,
            ComposerState.TextInput input, Function0 callback, Function0 label,
            Function1 slot1, Function1 slot2, Function1 slot3, Function0 alignment,
            MessageComposerState extra, int changedFlags, int defaultFlags) {
        this.a = 1;
        this.c = modifier;
        this.d = content;
        this.j = input;
        this.k = callback;
        this.l = label;
        this.e = slot1;
        this.f = slot2;
        this.g = slot3;
        this.m = alignment;
        this.n = extra;
        this.h = changedFlags;
        this.i = defaultFlags;
    }

    @Override
    public final Object invoke(Object composerInput, Object flagsInput) {
        int kind = this.a;
        Composer composer = (Composer) composerInput;
        // The casts in each branch rely on which constructor set a. Nothing else confirms that a
        // loosely typed field holds the expected type.
        switch (kind) {
            case 0: {
                int intValue = (Integer) flagsInput;
                int changedFlags = this.h;
                int defaultFlags = this.i;
                return NavHostKt.u((NavHostController) j, (String) k, c, 
                        (Alignment) m, (String) l, d, e, f, 
                        g, (Function1) n, changedFlags, defaultFlags, composer, intValue);
            }
            // Kind 1, and any other non-zero kind, uses the message-composer layout.
            default: {
                int intValue = (Integer) flagsInput;
                int changedFlags = this.h;
                int defaultFlags = this.i;
                return MessageComposerKt.c(c, d, (ComposerState.TextInput) j,
                        (Function0) k, (Function0) l, e, f, g,
                        (Function0) m, (MessageComposerState) n, changedFlags,
                        defaultFlags, composer, intValue);
            }
        }
    }
}
