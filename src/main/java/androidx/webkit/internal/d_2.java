/*
 * Defers one of four navigation-client adapter calls on a stored page object. The kind given at
 * construction picks the adapter method, which runs only when call() is invoked, and every branch
 * uses the same page object.
 */
package androidx.webkit.internal;

import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.WebViewPageBoundaryInterface;

public final class d_2 implements Callable {
    public final int a;
    public final WebViewPageBoundaryInterface c;

    public d_2(WebViewPageBoundaryInterface webViewPageBoundaryInterface, int i) {
        this.a = i;
        this.c = webViewPageBoundaryInterface;
    }

    @Override
    public final Object call() {
        // Kinds 0, 1 and 2 are explicit; any other value, such as 3, runs adapter method b.
        switch (this.a) {
            case 0:
                WebViewPageBoundaryInterface webViewPageBoundaryInterface = this.c;
                return WebNavigationClientAdapter.g(webViewPageBoundaryInterface);
            case 1:
                return WebNavigationClientAdapter.f(this.c);
            case 2:
                return WebNavigationClientAdapter.c(this.c);
            default:
                return WebNavigationClientAdapter.b(this.c);
        }
    }
}
