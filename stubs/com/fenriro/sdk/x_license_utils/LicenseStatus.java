// Stand-in for the licence library's status (see LicenseManager).
package com.fenriro.sdk.x_license_utils;

public enum LicenseStatus {
    VALID,
    EXPIRED
}
