// Stand-in for androidbrowserhelper's SplashScreenStrategy (not served by the registry): the type of
// TwaLauncher.launch's splash-screen parameter, which Auth0 passes as null; none of its members is called.
package com.google.androidbrowserhelper.trusted.splashscreens;

public interface SplashScreenStrategy {
}
