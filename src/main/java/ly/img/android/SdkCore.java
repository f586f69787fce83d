package ly.img.android;

import android.content.res.Resources;

import ly.img.android.sdk._BRIVATIXInternalConfig_;

/** Facts about the SDK and the app it is built into. */
public final class SdkCore {

    private SdkCore() {
    }

    public static String getPackageName() {
        return BRIVATIX.getAppContext().getPackageName();
    }

    public static Resources getResources() {
        return BRIVATIX.getAppResource();
    }

    /** The SDK version as major.minor.patch, without a suffix such as "-beta". */
    public static String getNormalizedVersion() {
        String version = _BRIVATIXInternalConfig_.versionName;
        int end = 0;
        while (end < version.length() && (Character.isDigit(version.charAt(end)) || version.charAt(end) == '.')) {
            end++;
        }
        return version.substring(0, end);
    }
}
