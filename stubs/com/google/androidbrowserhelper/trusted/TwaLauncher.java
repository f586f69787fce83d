// Stand-in for androidbrowserhelper's TwaLauncher (Google's Android Browser Helper, not served by the
// registry), with only the members Auth0's web sign-in calls. No browser here offers Trusted Web
// Activities, so launch always takes the fallback strategy it is given; the Custom Tabs fallback opens
// the page with the builder's Custom Tabs intent, as a browser intent would.
package com.google.androidbrowserhelper.trusted;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;

import com.google.androidbrowserhelper.trusted.splashscreens.SplashScreenStrategy;

public class TwaLauncher {
    /** Opens the page in a Custom Tab (a browser's ACTION_VIEW intent), in the given browser if any. */
    public static final FallbackStrategy CCT_FALLBACK_STRATEGY = (context, twaBuilder, providerPackage, completionCallback) -> {
        CustomTabsIntent intent = twaBuilder.buildCustomTabsIntent();
        if (providerPackage != null) {
            intent.intent.setPackage(providerPackage);
        }
        intent.launchUrl(context, twaBuilder.getUri());
        if (completionCallback != null) {
            completionCallback.run();
        }
    };

    private final Context context;

    public TwaLauncher(Context context) {
        this.context = context;
    }

    public void launch(TrustedWebActivityIntentBuilder twaBuilder, CustomTabsCallback customTabsCallback,
            SplashScreenStrategy splashScreenStrategy, Runnable completionCallback, FallbackStrategy fallbackStrategy) {
        fallbackStrategy.launch(context, twaBuilder, null, completionCallback);
    }

    /** Nothing is bound to a browser's service, so there is nothing to release. */
    public void destroy() {
    }

    public interface FallbackStrategy {
        void launch(Context context, TrustedWebActivityIntentBuilder twaBuilder, String providerPackage, Runnable completionCallback);
    }
}
