/*
 * Routes one accepted value to a single static handler picked by an int fixed at construction, so
 * one class can serve as several different Consumer callbacks.
 */
package androidx.camera.camera2.internal.compat.quirk;

import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.impl.QuirkSettings;
import androidx.core.content.IntentSanitizer;
import androidx.core.util.Consumer;

import ly.img.android.acs.opengl.textures.GlCameraTexture;

/** Consumer that forwards the accepted value to one of several callbacks chosen by the selector. */
public final class QuirkSettingsDispatcher implements Consumer {
    /**
     * Values 0 to 6 pick a listed handler; 7 and every other value, negative ones included, fall
     * to the default branch.
     */
    public final int selector;

    public QuirkSettingsDispatcher(int i) {
        this.selector = i;
    }

    @Override // androidx.core.util.Consumer
    public final void accept(Object obj) {
        // Each branch casts obj to the type its handler expects, so a value of the wrong type
        // throws ClassCastException, while null passes the cast and reaches the handler as is.
        switch (this.selector) {
            case 0:
                DeviceQuirks.a((QuirkSettings) obj);
                return;
            case 1:
                androidx.camera.core.internal.compat.quirk.DeviceQuirks.a((QuirkSettings) obj);
                return;
            case 2:
                androidx.camera.extensions.internal.compat.quirk.DeviceQuirks.a((QuirkSettings) obj);
                return;
            case 3:
                androidx.camera.video.internal.compat.quirk.DeviceQuirks.a((QuirkSettings) obj);
                return;
            case 4:
                IntentSanitizer.a((String) obj);
                return;
            case 5:
                IntentSanitizer.b((String) obj);
                return;
            case 6:
                androidx.camera.view.internal.compat.quirk.DeviceQuirks.a((QuirkSettings) obj);
                return;
            // Selector 7 and any unlisted value land here and treat obj as a
            // SurfaceRequest.Result.
            default:
                GlCameraTexture.d((SurfaceRequest.Result) obj);
                return;
        }
    }
}
