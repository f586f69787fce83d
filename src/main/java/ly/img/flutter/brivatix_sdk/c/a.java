package ly.img.flutter.brivatix_sdk.c;

import java.util.HashMap;
import java.util.Map;

/** The Flutter module's event index: its classes take no events of their own. */
public final class a {
    public static final Map<Class<?>, Class<?>> a = new HashMap<>();

    private a() {
    }
}
