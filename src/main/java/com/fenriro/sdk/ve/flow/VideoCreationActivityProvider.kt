/*
 * Supplies the VideoCreationActivity and the resource id of a fragment container view.
 */
package com.fenriro.sdk.ve.flow

import androidx.annotation.IdRes

interface VideoCreationActivityProvider {
    @IdRes
    fun fragmentContainerViewId(): Int
    fun activity(): VideoCreationActivity
}
