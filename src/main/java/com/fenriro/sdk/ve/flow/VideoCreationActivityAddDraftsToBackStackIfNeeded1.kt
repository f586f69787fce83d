package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.data.Draft

/**
 * Empty draft action used by [VideoCreationActivity.addDraftsToBackStackIfNeeded].
 */
internal val VideoCreationActivityAddDraftsToBackStackIfNeeded1: (Draft) -> Unit = {}
