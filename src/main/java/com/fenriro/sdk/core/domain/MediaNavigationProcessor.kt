package com.fenriro.sdk.core.domain

import android.app.Activity
import android.net.Uri

/** Decides whether the screen may move on with the given media. */
interface MediaNavigationProcessor {
    fun process(activity: Activity, mediaList: List<Uri>): Boolean
}
