/*
 * Shows CheckableArEffect items in CheckableArEffectView cells inflated from the given layout,
 * with list updates diffed by DIFF_CALLBACK. Each holder stores its current effect in the item
 * view's tag during bind. Its click listener reads the effect back from that tag. Effects whose
 * uri is a network URL trigger a download request, and the rest report a selection, both through
 * ActionCallback. Checked and downloading state is never changed here; it only changes when a new
 * list is submitted.
 */
package com.fenriro.sdk.core.ui

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import com.fenriro.sdk.core.ui.widget.CheckableArEffectView
import com.google.android.material.progressindicator.CircularProgressIndicator
import java.io.File

/**
 * Adapter for [CheckableArEffectView] lists
 */
class CheckableArEffectsAdapter(
    @LayoutRes private val effectLayoutId: Int
) : ListAdapter<CheckableArEffect, CheckableArEffectsAdapter.MaskEffectViewHolder>(DIFF_CALLBACK) {

    /**
     * Stable ids let RecyclerView match holders across updates; the ids come from getItemId.
     */
    init {
        setHasStableIds(true)
    }

    /**
     * The empty list goes through the same diff, so every item is removed, and afterwards
     * getTypeId and getCheckedEffect return null.
     */
    fun clear() {
        submitList(emptyList())
    }

    /**
     * Returns the first checked item in list order, or null when none is checked or the list is
     * empty.
     */
    fun getCheckedEffect(): CheckableArEffect? = currentList.find { it.checked }

    /**
     * The id is the item's hashCode widened to Long.
     */
    override fun getItemId(position: Int): Long = getItem(position).hashCode().toLong()

    /**
     * Each holder captures this value when it is created, so setting it later does not reach
     * holders that already exist.
     */
    var actionCallback: ActionCallback? = null
    /**
     * Read on every bind; while it is null, thumbnails with a non-empty preview URI are not
     * loaded.
     */
    var imageLoader: ImageLoader? = null

    override fun onBindViewHolder(holder: MaskEffectViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaskEffectViewHolder {
        return MaskEffectViewHolder(
            parent.context.layoutInflater.inflate(effectLayoutId, parent, false),
            actionCallback
        )
    }

    /**
     * Reads only the first item's type id, and returns null for an empty list.
     */
    fun getTypeId(): Int? = if (currentList.isEmpty()) {
        null
    } else {
        currentList[0].arEffect.typeId
    }

    /**
     * True only when a checked effect exists and its uri is neither null nor empty.
     */
    fun isArEffectChecked(): Boolean = !getCheckedEffect()?.arEffect?.uri.isNullOrEmpty()

    interface ActionCallback {

        fun onEffectSelected(effect: CheckableArEffect)

        fun onStartDownloading(effect: CheckableArEffect, position: Int)

        fun onCancelDownloading(effect: CheckableArEffect)
    }

    inner class MaskEffectViewHolder(view: View, callback: ActionCallback?) : RecyclerView.ViewHolder(view) {
        val containerView: View get() = itemView
        private val effectView = view as CheckableArEffectView

        init {
            effectView.setOnClickListener {
                // The tag is set in bind, so a click before the first bind finds no effect and
                // does nothing.
                val effect = containerView.tag as? CheckableArEffect

                if (effect != null) {
                    if (URLUtil.isNetworkUrl(effect.arEffect.uri)) {
                        callback?.onStartDownloading(effect, adapterPosition)
                    } else {
                        if (effect.checked && effect.uncheckable) {
                            // Ignore clicks on an already checked uncheckable effect
                            return@setOnClickListener
                        }

                        callback?.onEffectSelected(effect)
                    }
                }
            }
        }

        fun bind(checkableArEffect: CheckableArEffect) {
            containerView.tag = checkableArEffect

            // A null preview gives Uri.EMPTY. A network URL is parsed directly. Otherwise, type id
            // 1000 parses the string as a URI, 1001 wraps it as a file path, and any other type
            // gives Uri.EMPTY. For example, "/data/x.png" with type 1001 becomes a file URI.
            val imageUri = checkableArEffect.arEffect.preview?.let {
                when {
                    URLUtil.isNetworkUrl(it) -> {
                        Uri.parse(it) ?: Uri.EMPTY
                    }
                    else -> {
                        when (checkableArEffect.arEffect.typeId) {
                            1000 -> Uri.parse(it) ?: Uri.EMPTY
                            1001 -> Uri.fromFile(File(it)) ?: Uri.EMPTY
                            else -> Uri.EMPTY
                        }
                    }
                }
            } ?: Uri.EMPTY

            // These three views must exist in the effectLayoutId layout, and the !! throws if one
            // is missing.
            val imageView = containerView.findViewById<BorderedImageView>(R.id.effectImageView)!!
            val progressView = containerView.findViewById<CircularProgressIndicator>(R.id.downloadingAnimationView)!!
            val downloadBtn = containerView.findViewById<ImageView>(R.id.effectDownloadBtn)!!

            // An empty URI gets the default drawable directly, without going through imageLoader.
            if (imageUri == Uri.EMPTY) {
                imageView.setImageResource(R.drawable.bg_effect_normal_new) // return default image for null resource
            } else {
                imageLoader?.loadThumbnail(imageView, imageUri, R.drawable.bg_effect_placeholder, R.drawable.bg_effect_error)
            }

            effectView.effect = checkableArEffect
            effectView.animateScale()

            // Download controls appear only for network-URL effects: the progress indicator while
            // downloading, the download button otherwise. Both are set on every bind because
            // recycled holders keep the previous item's visibility.
            if (URLUtil.isNetworkUrl(checkableArEffect.arEffect.uri)) {
                progressView.isVisible = checkableArEffect.isDownloading

                if (checkableArEffect.isDownloading) {
                    downloadBtn.isGone = true
                } else {
                    downloadBtn.isVisible = true
                }
            } else {
                downloadBtn.isGone = true
                progressView.isGone = true
            }
        }
    }
}
