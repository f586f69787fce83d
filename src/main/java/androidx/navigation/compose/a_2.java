/*
 * Adapts a one-argument callback to one of two static calls. With kind 0 it takes a
 * DisposableEffectScope and calls DialogHostKt.a with the captured entry, flag and list. With any
 * other kind it takes a ResultCompat and calls WebChromeClientImpl.k with the captured client,
 * flag and ValueCallback.
 */
package androidx.navigation.compose;

import android.webkit.ValueCallback;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.navigation.NavBackStackEntry;

import io.flutter.plugins.webviewflutter.ResultCompat;
import io.flutter.plugins.webviewflutter.WebChromeClientProxyApi;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Runs one of several merged one-argument lambda bodies, chosen by {@code a}. */
public final class a_2 implements Function1 {
    public final int a;
    public final Object d;
    public final boolean c;
    public final Object e;

    /**
     * The kind must match the payload types. A mismatch is not caught here; it shows up later in
     * invoke as a ClassCastException.
     */
    public a_2(int kind, Object target, boolean flag, Object extra) {
        this.a = kind;
        this.d = target;
        this.c = flag;
        this.e = extra;
    }

    @Override
    public final Object invoke(Object value) {
        switch (a) {
            case 0: {
                DisposableEffectScope scope = (DisposableEffectScope) value;
                return DialogHostKt.a((NavBackStackEntry) d, c, (List) e, scope);
            }
            default: {
                ResultCompat compat = (ResultCompat) value;
                return WebChromeClientProxyApi.WebChromeClientImpl.k((WebChromeClientProxyApi.WebChromeClientImpl) d, 
                        c, (ValueCallback) e, compat);
            }
        }
    }
}
