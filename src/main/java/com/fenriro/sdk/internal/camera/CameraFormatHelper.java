/*
 * Chooses and stores the camera preview pixel format in the app's default shared preferences. The
 * read path forces YUV_420_888 when the device manufacturer or brand contains a fixed string;
 * otherwise it takes the stored value. The save path writes under the same key, which includes the
 * app version code and the OS API level, so a stored choice stops applying after either changes.
 */
package com.fenriro.sdk.internal.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import java.util.Locale;

public class CameraFormatHelper {

    public static int getPreferablePreviewFormat(@NonNull final Context context) {
        final int previewFormat;

        if (isBrand("samsung")) {
            previewFormat = ImageFormat.YUV_420_888;
        } else {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final int tmpPreviewFormat = prefs.getInt(
                getPreviewFormatKey(context),
                PixelFormat.RGBA_8888
            );

            // Any other stored value, such as an unsupported format saved through
            // savePreferablePreviewFormat, is ignored in favor of RGBA_8888.
            if ((tmpPreviewFormat == PixelFormat.RGBA_8888) ||
                (tmpPreviewFormat == ImageFormat.YUV_420_888))
            {
                previewFormat = tmpPreviewFormat;
            } else {
                previewFormat = PixelFormat.RGBA_8888;
            }
        }

        return previewFormat;
    }

    public static void savePreferablePreviewFormat(
        @NonNull final Context context, int format
    ) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(getPreviewFormatKey(context), format);
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a following read already sees the new format.
        prefsEditor.apply();
    }

    @NonNull
    public static String decodePreviewFormat(int format) {
        final String formatStr;

        switch (format) {
            case PixelFormat.RGBA_8888: formatStr = "PixelFormatType.RGBA_8888";
                break;
            case ImageFormat.YUV_420_888: formatStr = "ImageFormat.YUV_420_888";
                break;
            default: formatStr = "UnknownFormat[" + format + "]";
        }

        return formatStr;
    }

    private static boolean isBrand(@NonNull final String brand) {
        final String manufacturer = Build.MANUFACTURER;
        final String brandName = Build.BRAND;

        // Matching is a case-insensitive substring test on either field, and a null field counts
        // as no match.
        final boolean isBrandPresentInManufacturer = ((manufacturer != null) &&
            manufacturer.toLowerCase(Locale.ENGLISH).contains(brand));
        final boolean isBrandPresentInBrandName = ((brandName != null) &&
            brandName.toLowerCase(Locale.ENGLISH).contains(brand));

        return (isBrandPresentInManufacturer || isBrandPresentInBrandName);
    }

    @NonNull
    private static String getPreviewFormatKey(@NonNull final Context context) {
        // For example, version code 26 on API 30 gives the key CAMERA.FORMAT.1a.1e.
        return (
            "CAMERA" +
            "." +
            "FORMAT" +
            "." +
            Long.toHexString(getVersionCode(context)) +
            "." +
            Long.toHexString(Build.VERSION.SDK_INT)
        );
    }

    private static long getVersionCode(@NonNull final Context context) {
        final PackageInfo packageInfo;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException ex) {
            // A missing package gives 0, so the key then carries hex 0 for the version.
            return 0;
        }

        final long versionCode;
        // getLongVersionCode exists only from API 28 (P); older releases read the int field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            versionCode = packageInfo.getLongVersionCode();
        } else {
            versionCode = packageInfo.versionCode;
        }

        return versionCode;
    }
}
