/*
 * Packs a target, two object arguments and a boolean into a Runnable that, when run, casts them to
 * the types the selector requires and calls one static handler. The general constructor takes the
 * selector first. The second constructor fixes the selector at 0 for the completer case and takes
 * its values in the order that handler uses.
 */
package androidx.camera.core.impl.utils.futures;

import android.webkit.WebView;

import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.impl.Timebase;
import androidx.camera.video.Recorder;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.metadata.EventMetadata;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import io.flutter.plugins.webviewflutter.WebViewClientProxyApi;
import io.sentry.IScopes;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.android.core.SystemEventsBreadcrumbsIntegration;

/** Runnable that invokes one of several three-object-and-flag callbacks chosen by the selector. */
public final class MultiTaskRunnable implements Runnable {
    /**
     * Values 0 to 4 pick a listed branch, and 5 and every other value reach the default branch.
     */
    public final int selector;

    public final Object target;

    public final Object firstArgument;

    public final Object secondArgument;

    public final boolean flag;

    /**
     * Values are stored as given and cast only inside run, so a type mismatch shows up as
     * ClassCastException at that point.
     */
    public MultiTaskRunnable(int i, Object obj, Object obj2, Object obj3, boolean z) {
        this.selector = i;
        this.target = obj;
        this.firstArgument = obj2;
        this.secondArgument = obj3;
        this.flag = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.selector) {
            case 0:
                // The handler takes the flag before the future held in secondArgument, which is a
                // different order from the fields.
                Futures.h((CallbackToFutureAdapter.Completer) this.target, this.firstArgument, this.flag, (ListenableFuture) this.secondArgument);
                return;
            case 1:
                Recorder.k((Recorder) this.target, (SurfaceRequest) this.firstArgument, (Timebase) this.secondArgument, this.flag);
                return;
            case 2:
                SessionReportingCoordinator.a((SessionReportingCoordinator) this.target, (CrashlyticsReport.Session.Event) this.firstArgument,
                        (EventMetadata) this.secondArgument, this.flag);
                return;
            case 3:
                // Branches 3 and 4 take the same WebView and String arguments but different target
                // classes, so swapping their selectors breaks the target cast.
                WebViewClientProxyApi.WebViewClientCompatImpl.c((WebViewClientProxyApi.WebViewClientCompatImpl) this.target,
                        (WebView) this.firstArgument, (String) this.secondArgument, this.flag);
                return;
            case 4:
                WebViewClientProxyApi.WebViewClientImpl.q((WebViewClientProxyApi.WebViewClientImpl) this.target, (WebView) this.firstArgument,
                        (String) this.secondArgument, this.flag);
                return;
            // The default branch expects a SystemEventsBreadcrumbsIntegration target with scopes
            // and options arguments.
            default:
                SystemEventsBreadcrumbsIntegration.a((SystemEventsBreadcrumbsIntegration) this.target, (IScopes) this.firstArgument,
                        (SentryAndroidOptions) this.secondArgument, this.flag);
                return;
        }
    }

    /**
     * Same as calling the general constructor with selector 0, target completer, firstArgument obj
     * and secondArgument listenableFuture, so run always takes case 0.
     */
    public MultiTaskRunnable(CallbackToFutureAdapter.Completer completer, Object obj, boolean z, ListenableFuture listenableFuture) {
        this.selector = 0;
        this.target = completer;
        this.firstArgument = obj;
        this.flag = z;
        this.secondArgument = listenableFuture;
    }
}
