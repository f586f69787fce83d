/*
 * Receives the outcome of the cover step: a chosen cover URI, or cancellation.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import com.fenriro.sdk.core.ui.GalleryPermissionRequestHandler

interface CoverActionCallback: GalleryPermissionRequestHandler {
    fun onCoverNext(uri: Uri)

    fun onCoverCancel()
}
