// Stand-in for the licence library's analytics sender (see LicenseManager); the real one posts to
// the maker's server. The stand-in sends nothing.
package com.fenriro.sdk.x_license_utils;

public final class Informer {

    private Informer() {
    }

    public static void sendEvent(LicenseManager manager, String key, String value) {
    }
}
