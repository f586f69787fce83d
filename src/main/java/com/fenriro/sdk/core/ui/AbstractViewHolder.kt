package com.fenriro.sdk.core.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base class for RecyclerView's ViewHolder [RecyclerView.ViewHolder]
 *
 * Usage:
 *
 * inner class MyViewHolder(view: View) : AbstractViewHolder&lt;MyItem&gt;(view) {
 *
 *      override fun onBind(data: MyItem) {
 *          // bind
 *      }
 *
 * }
 * @param T type of the item
 */
abstract class AbstractViewHolder<in T>(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Binds one item; T is contravariant, so a holder for a supertype can bind any subtype.
     */
    abstract fun onBind(data: T)

    /**
     * Defaults to itemView; subclasses may return a different view to bind into.
     */
    open val containerView: View get() = itemView
}
