package com.fenriro.sdk.ve.flow.provider

import com.fenriro.sdk.core.data.OrderProvider

/** Provides empty list of effects order */
internal class EmptyOrderProvider : OrderProvider {
    /**
     * No effect names are supplied, so no effect order is given.
     */
    override fun provide(): List<String> = emptyList()
}
