/*
 * Implements the SDK's image loading calls on Glide. Requests go through requestManager, which
 * picks the lifecycle owner in the order fragment, view, context. All but loadGif and
 * getImageBitmap also go through decorate, which adds placeholders and the crop, corner and blur
 * transformations. Each listener forwards results to the caller or adjusts GIF looping, and always
 * returns false so Glide still puts the result or error placeholder on the view. getImageBitmap
 * loads on a context taken from whichever owner is set and blocks the calling thread.
 */
package com.fenriro.sdk.veui.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fenriro.sdk.core.domain.ImageLoader
import java.security.MessageDigest

/**
 * [ImageLoader] on Glide, bound to a fragment, a view or a context (whichever is given).
 */
class GlideImageLoader(
    private val fragment: Fragment? = null,
    private val targetView: View? = null,
    private val context: Context? = null
) : ImageLoader {

    /**
     * Evaluated on every use. With no owner set, requireNotNull throws IllegalArgumentException.
     */
    private val requestManager: RequestManager
        get() = when {
            fragment != null -> Glide.with(fragment)
            targetView != null -> Glide.with(targetView)
            else -> Glide.with(requireNotNull(context))
        }

    /**
     * With a fragment set, requireContext throws if the fragment is not attached.
     */
    private val appContext: Context
        get() = requireNotNull(fragment?.requireContext() ?: targetView?.context ?: context)

    override fun loadThumbnail(
        view: ImageView,
        uri: Uri,
        placeholderRes: Int?,
        errorPlaceholderRes: Int?,
        isCircle: Boolean,
        cornerRadiusPx: Int,
        allowSizeMultiplier: Boolean,
        onResourceReady: (Drawable) -> Unit,
        onFailed: () -> Unit
    ) {
        // A size multiplier of 0.5 loads the image at half the view's size.
        requestManager.load(uri)
            .decorate(placeholderRes, errorPlaceholderRes, isCircle, cornerRadiusPx)
            .let { if (allowSizeMultiplier) it.sizeMultiplier(THUMBNAIL_SIZE_MULTIPLIER) else it }
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean
                ): Boolean {
                    onFailed()
                    // Returning false lets Glide go on to show the error placeholder.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable, model: Any, target: Target<Drawable>?,
                    dataSource: DataSource, isFirstResource: Boolean
                ): Boolean {
                    onResourceReady(resource)
                    // Returning false lets Glide set the drawable on the view after the callback.
                    return false
                }
            })
            .into(view)
    }

    override fun loadImage(
        view: ImageView,
        uri: Uri,
        placeholderRes: Int?,
        errorPlaceholderRes: Int?,
        isCircle: Boolean,
        cornerRadiusPx: Int,
        skipCache: Boolean,
        timeoutMs: Int,
        toBlur: Boolean,
        isLooped: Boolean
    ) {
        var request = requestManager.load(uri)
            .decorate(placeholderRes, errorPlaceholderRes, isCircle, cornerRadiusPx, toBlur)
        // Skipping both the memory and the disk cache forces a fresh load every time.
        if (skipCache) {
            request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        // Zero or a negative value keeps Glide's default timeout.
        if (timeoutMs > 0) {
            request = request.timeout(timeoutMs)
        }
        // Only non-looped requests get a listener, which makes a GIF play once. Other drawables,
        // and every looped request, keep Glide's default behaviour.
        if (!isLooped) {
            request = request.listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean
                ) = false

                override fun onResourceReady(
                    resource: Drawable, model: Any, target: Target<Drawable>?,
                    dataSource: DataSource, isFirstResource: Boolean
                ): Boolean {
                    (resource as? GifDrawable)?.setLoopCount(1)
                    return false
                }
            })
        }
        request.into(view)
    }

    override fun loadSticker(view: ImageView, uri: Uri, isCircle: Boolean, cornerRadiusPx: Int, timeoutMs: Int) {
        // Stickers get no placeholders and no blur.
        var request = requestManager.load(uri).decorate(null, null, isCircle, cornerRadiusPx)
        if (timeoutMs > 0) {
            request = request.timeout(timeoutMs)
        }
        request.into(view)
    }

    override fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit) {
        // Only success reaches the caller, as a GifDrawable; failures get no callback.
        requestManager.asGif().load(uri)
            .listener(object : RequestListener<GifDrawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<GifDrawable>, isFirstResource: Boolean
                ) = false

                override fun onResourceReady(
                    resource: GifDrawable, model: Any, target: Target<GifDrawable>?,
                    dataSource: DataSource, isFirstResource: Boolean
                ): Boolean {
                    onResourceReady(resource)
                    return false
                }
            })
            .into(view)
    }

    override fun getImageBitmap(uri: Uri, skipCache: Boolean): Bitmap {
        // Unlike the other calls, this is bound to a context rather than to the fragment or view
        // lifecycle.
        var request = Glide.with(appContext).asBitmap().load(uri)
        if (skipCache) {
            request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        // get blocks until the bitmap is decoded, and Glide requires it to be called off the main
        // thread.
        return request.submit().get()
    }

    private fun <T> RequestBuilder<T>.decorate(
        placeholderRes: Int?,
        errorPlaceholderRes: Int?,
        isCircle: Boolean,
        cornerRadiusPx: Int,
        toBlur: Boolean = false
    ): RequestBuilder<T> {
        // Each builder call returns the builder that the next step continues from.
        var request = this
        placeholderRes?.let { request = request.placeholder(it) }
        errorPlaceholderRes?.let { request = request.error(it) }
        val transformations = mutableListOf<Transformation<Bitmap>>()
        // Blur is added first, so any crop then applies to the blurred picture.
        if (toBlur) transformations += DownscaleBlur()
        // Circle takes precedence over the corner radius. A radius alone first crops to fill and
        // then rounds the corners. With neither, the image is not cropped.
        when {
            isCircle -> transformations += CircleCrop()
            cornerRadiusPx > 0 -> {
                transformations += CenterCrop()
                transformations += RoundedCorners(cornerRadiusPx)
            }
        }
        // Applied only when something was added, so plain requests keep Glide's defaults.
        if (transformations.isNotEmpty()) {
            request = request.transform(*transformations.toTypedArray())
        }
        return request
    }

    /**
     * A cheap blur: the picture is scaled down and back up with filtering.
     */
    private class DownscaleBlur : BitmapTransformation() {
        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            // With factor 16, a 1600x1200 picture goes down to 100x75 and back up, and filtering
            // smooths out the detail. coerceAtLeast keeps each side at least 1 px for images under
            // 16 px.
            val small = Bitmap.createScaledBitmap(
                toTransform,
                (toTransform.width / BLUR_FACTOR).coerceAtLeast(1),
                (toTransform.height / BLUR_FACTOR).coerceAtLeast(1),
                true
            )
            return Bitmap.createScaledBitmap(small, toTransform.width, toTransform.height, true)
        }

        /**
         * The blur has no parameters, so a fixed ID serves as its cache key, and equals and
         * hashCode make every instance count as the same transformation.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update(ID.toByteArray())
        }

        override fun equals(other: Any?) = other is DownscaleBlur

        override fun hashCode() = ID.hashCode()

        private companion object {
            const val ID = "com.fenriro.sdk.veui.data.GlideImageLoader.DownscaleBlur"
            const val BLUR_FACTOR = 16
        }
    }

    private companion object {
        const val THUMBNAIL_SIZE_MULTIPLIER = 0.5f
    }
}
