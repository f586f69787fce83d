/*
 * Approves every media navigation request: process returns true for any activity and list, empty
 * included.
 */
package com.fenriro.sdk.ve.flow.di

import android.app.Activity
import android.net.Uri
import com.fenriro.sdk.core.domain.MediaNavigationProcessor

internal class AcceptingMediaNavigationProcessor : MediaNavigationProcessor {

    override fun process(activity: Activity, mediaList: List<Uri>): Boolean = true

}
