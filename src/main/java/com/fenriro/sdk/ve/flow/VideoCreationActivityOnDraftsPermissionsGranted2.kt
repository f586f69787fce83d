package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.data.Draft

/**
 * Empty draft action used by [VideoCreationActivity] when drafts permissions are granted.
 */
internal val VideoCreationActivityOnDraftsPermissionsGranted2: (Draft) -> Unit = {}
