// Stand-in for the video editor's licence library (com.fenriro.sdk.x_license_utils with its native
// part libbnb_license_utils), which is not served. It always refuses: no token is accepted, and a
// manager never reports a valid licence.
package com.fenriro.sdk.x_license_utils;

public class LicenseManager {

    protected LicenseManager() {
    }

    /** Checks the token: the stand-in refuses every token. */
    public static LicenseManager create(String token) {
        throw new IllegalStateException("License token refused");
    }

    /** The licence's JSON; the stand-in's grants nothing. */
    public String getJson() {
        return "{}";
    }

    public LicenseStatus isExpired() {
        return LicenseStatus.EXPIRED;
    }
}
