/*
 * Holds a target object and a kind number so that one Callable type can defer any of eight
 * different calls until call() runs. The calls cover WebView reply proxies and renderers, work id
 * generation, crash reporting, installations, remote config defaults and storage reads, and an
 * async processor. call() casts the target to the type its branch expects, so a target that does
 * not match the kind fails only when call() runs, with a ClassCastException.
 */
package androidx.webkit.internal;

import androidx.work.impl.utils.IdGenerator;

import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsException;
import com.google.firebase.remoteconfig.RemoteConfigComponent;
import com.google.firebase.remoteconfig.internal.ConfigStorageClient;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.tika.pipes.async.AsyncProcessor;
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewRendererBoundaryInterface;

// Runs one of several deferred calls on the held target, chosen by the kind in a.
public final class c implements Callable {
    /**
     * Kind fixed at construction; the values 0 to 6 each pick one call, and every other value
     * falls to the last branch.
     */
    public final int a;
    /**
     * Typed as Object because its real type depends on a.
     */
    public final Object c;

    public c(Object iInterface, int i) {
        this.a = i;
        this.c = iInterface;
    }

    @Override
    public final Object call() throws FirebaseInstallationsException, IOException {
        switch (this.a) {
            case 0:
                return JavaScriptReplyProxyImpl.a((JsReplyProxyBoundaryInterface) this.c);
            case 1:
                return WebViewRenderProcessImpl.a((WebViewRendererBoundaryInterface) this.c);
            case 2:
                return IdGenerator.b((IdGenerator) this.c);
            case 3:
                return CrashlyticsCore.b((CrashlyticsCore) this.c);
            case 4:
                return FirebaseInstallations.a((FirebaseInstallations) this.c);
            case 5:
                return ((RemoteConfigComponent) this.c).getDefault();
            case 6:
                return ((ConfigStorageClient) this.c).read();
            default:
                // For example, kind 7 or a negative kind lands here and treats the target as an
                // AsyncProcessor.
                return AsyncProcessor.b((AsyncProcessor) this.c);
        }
    }
}
