/*
 * Static helpers that each wrap one platform call. They set or clear a notification delegate, set
 * audio capture and offload options, turn off navigation bar contrast enforcement, create a named
 * Binder token and an RGBA image reader, and map an inspector property. No state is kept between
 * calls.
 */
package androidx.webkit.internal;

import android.app.NotificationManager;
import android.graphics.PixelFormat;
import android.media.AudioAttributes;
import android.media.AudioTrack;
import android.media.ImageReader;
import android.os.Binder;
import android.view.Window;
import android.view.inspector.PropertyMapper;

public abstract class b_2 {

    /**
     * Passing null clears any delegate set earlier, for example by o.
     */
    public static void A(NotificationManager manager) {
        manager.setNotificationDelegate(null);
    }

    public static void p(AudioAttributes.Builder builder) {
        builder.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
    }

    public static Binder j() {
        return new Binder("WINDOW_AREA_REAR_DISPLAY");
    }

    public static void q(AudioTrack.Builder builder, boolean offload) {
        builder.setOffloadedPlayback(offload);
    }

    public static void t(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }

    public static ImageReader h(int width, int height) {
        // Images use the RGBA_8888 format, and at most 3 may be held at once; the long value goes
        // through unchanged as the reader's usage argument.
        return ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3, 768L);
    }

    public static void o(NotificationManager manager) {
        manager.setNotificationDelegate("com.google.android.gms");
    }

    /**
     * Returns the property id the mapper assigns to "iconPadding"; iconId is only the attribute id
     * passed along with it.
     */
    public static int b(PropertyMapper mapper, int iconId) {
        return mapper.mapInt("iconPadding", iconId);
    }
}
