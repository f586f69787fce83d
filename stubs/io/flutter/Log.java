// Stand-in for the Flutter engine's io.flutter.Log (the engine is a host that can't be had here).
package io.flutter;

public final class Log {
    public static void v(String tag, String message) { android.util.Log.v(tag, message); }

    public static void d(String tag, String message) { android.util.Log.d(tag, message); }

    public static void i(String tag, String message) { android.util.Log.i(tag, message); }

    public static void w(String tag, String message) { android.util.Log.w(tag, message); }

    public static void w(String tag, String message, Throwable t) { android.util.Log.w(tag, message, t); }

    public static void e(String tag, String message) { android.util.Log.e(tag, message); }

    public static void e(String tag, String message, Throwable t) { android.util.Log.e(tag, message, t); }

    public static void wtf(String tag, String message) { android.util.Log.wtf(tag, message); }
}
