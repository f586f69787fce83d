package ly.img.android.pesdk.backend.overlay.c;

import java.util.HashMap;
import java.util.Map;



/** The overlay module's event index: its classes take no events. */
public final class a {
    public static final Map<Class<?>, Class<?>> a = new HashMap<>();

    static {

    }

    private a() {
    }
}
