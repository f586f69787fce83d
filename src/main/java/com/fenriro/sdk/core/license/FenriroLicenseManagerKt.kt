/*
 * Builds the OS release and a fixed SDK version string that go into the init analytics event.
 */
package com.fenriro.sdk.core.license

import android.os.Build

private const val KEY_OS_VERSION = "os_version"
private const val KEY_SDK_VERSION = "sdk_version"

fun buildVideoEditorSdkInfo(): Map<String, String> = mapOf(
    KEY_OS_VERSION to Build.VERSION.RELEASE,
    KEY_SDK_VERSION to "1.9.1"
)
