package com.fenriro.sdk.core.data

import android.content.Context
import android.view.View

/** Builds a view for a screen that does not know its type. */
interface ViewProvider {
    fun provideView(context: Context): View
}

/** Names of effects in the order they are shown. */
fun interface OrderProvider {
    fun provide(): List<String>
}
