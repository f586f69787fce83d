package ly.img.android.pesdk.backend.focus.c;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.operator.rox.$RoxFocusOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation;

/** The focus module's event index: class to event accessor class. */
public final class a {
    public static final Map<Class<?>, Class<?>> a = new HashMap<>();

    static {
        a.put(RoxFocusOperation.class, $RoxFocusOperation_EventAccessor.class);
    }

    private a() {
    }
}
