/*
 * Defers one of three navigation-client adapter calls on a stored navigation object. The kind
 * given at construction picks the call, which is made only when call() runs.
 */
package androidx.webkit.internal;

import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.WebViewNavigationBoundaryInterface;

public final class e implements Callable {
    public final int a;
    public final WebViewNavigationBoundaryInterface c;

    public e(WebViewNavigationBoundaryInterface webViewNavigationBoundaryInterface, int i) {
        this.a = i;
        this.c = webViewNavigationBoundaryInterface;
    }

    @Override
    public final Object call() {
        // Kinds 0 and 1 are explicit; every other value, such as 2, goes to adapter method e.
        switch (this.a) {
            case 0:
                return WebNavigationClientAdapter.a(this.c);
            case 1:
                WebViewNavigationBoundaryInterface webViewNavigationBoundaryInterface = this.c;
                return WebNavigationClientAdapter.d(webViewNavigationBoundaryInterface);
            default:
                return WebNavigationClientAdapter.e(this.c);
        }
    }
}
