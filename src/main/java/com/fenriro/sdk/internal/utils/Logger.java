/*
 * Static wrappers over android.util.Log: only w uses the fixed SDK tag, while e and wtf take the
 * caller's tag.
 */
package com.fenriro.sdk.internal.utils;

import android.util.Log;

import androidx.annotation.NonNull;

/** The AR SDK's log. */
public final class Logger {
    private static final String TAG = "FenriroSdk";

    private Logger() {
    }

    public static void w(@NonNull String message) {
        Log.w(TAG, message);
    }

    public static void e(@NonNull String tag, @NonNull String message) {
        Log.e(tag, message);
    }

    public static void wtf(@NonNull String tag, @NonNull Throwable throwable) {
        Log.wtf(tag, throwable);
    }
}
