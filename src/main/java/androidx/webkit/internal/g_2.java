/*
 * Carries a render-process client, a WebView and a render process so that one of two
 * client-adapter callbacks can run later as a Runnable. Kind 0 runs adapter method b, and any
 * other kind runs adapter method a.
 */
package androidx.webkit.internal;

import android.webkit.WebView;

import androidx.webkit.WebViewRenderProcessClient;

public final class g_2 implements Runnable {
    public final int a;
    public final WebViewRenderProcessClient c;
    public final WebViewRenderProcessImpl e;
    public final WebView d;

    /**
     * The parameters come in a different order from the fields, but each is stored in its own
     * field; both branches pass them to the adapter as client, view, process.
     */
    public g_2(WebViewRenderProcessClient webViewRenderProcessClient, WebView webView, WebViewRenderProcessImpl webViewRenderProcessImpl, int i) {
        this.a = i;
        this.c = webViewRenderProcessClient;
        this.d = webView;
        this.e = webViewRenderProcessImpl;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                WebViewRenderProcessClient webViewRenderProcessClient = this.c;
                WebViewRenderProcessClientAdapter.b(webViewRenderProcessClient, this.d, this.e);
                return;
            default:
                WebViewRenderProcessClient webViewRenderProcessClient2 = this.c;
                WebViewRenderProcessClientAdapter.a(webViewRenderProcessClient2, this.d, this.e);
                return;
        }
    }
}
