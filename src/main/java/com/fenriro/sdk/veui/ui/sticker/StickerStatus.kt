/*
 * Models a sticker load as either in progress or succeeded with its Sticker.
 */
package com.fenriro.sdk.veui.ui.sticker

import com.fenriro.sdk.veui.domain.Sticker

sealed class StickerStatus {

    object InProgress : StickerStatus()

    data class Success(val sticker: Sticker) : StickerStatus()

    /**
     * Success states are equal when their stickers are equal, any two InProgress are equal, and
     * hashCode depends only on the runtime class.
     */
    override fun equals(other: Any?): Boolean =
        when (this) {
            is Success ->
                if (other != null && other is Success) sticker == other.sticker else false

            is InProgress ->
                if (other != null && other is InProgress) true else false
        }

    override fun hashCode() = this.javaClass.hashCode()
}
