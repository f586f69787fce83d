/*
 * Captures a snapshot list, a back-stack entry and a DialogNavigator, so that a
 * DisposableEffectScope callback can hand all three to DialogHostKt$DialogHost$1$2.a.
 */
package androidx.navigation.compose;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.navigation.NavBackStackEntry;

import kotlin.jvm.functions.Function1;

public final class e implements Function1 {
    public final SnapshotStateList a;
    public final NavBackStackEntry c;
    public final DialogNavigator d;

    /**
     * Parameters arrive as navigator, entry, state, but invoke passes them on as state, entry,
     * navigator.
     */
    public e(DialogNavigator navigator, NavBackStackEntry entry, SnapshotStateList state) {
        this.a = state;
        this.c = entry;
        this.d = navigator;
    }

    @Override
    public final Object invoke(Object value) {
        DisposableEffectScope scope = (DisposableEffectScope) value;
        return DialogHostKt$DialogHost$1$2.a(a, c, d, scope);
    }
}
