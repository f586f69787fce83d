/*
 * Supplier that returns a new object on every get, chosen by kind: 0 gives a ListHolder with an
 * empty ArrayList, 1 a new cache.Cache, and any other kind a Handler bound to the main thread's
 * Looper.
 */
package app.resources;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class ProviderFactory implements di.Supplier {
    public final int kind;

    public ProviderFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                ListHolder list = new ListHolder();
                ArrayList arrayList = new ArrayList();
                list.items = arrayList;
                return list;
            case 1:
                return new cache.Cache();
            default:
                Handler handler = new Handler(Looper.getMainLooper());
                return handler;
        }
    }
}
