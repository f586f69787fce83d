/*
 * Overlay that shows a blur view either alone or with an image over it. The image comes from a
 * Bitmap directly or from a Uri through an injected ImageLoader. Hiding the view with GONE drops
 * the shown bitmap.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.isNullOrEmpty
import com.fenriro.sdk.core.ui.databinding.LayoutWaitDialogBinding

class WaitDialogView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attr, defStyle) {
    private val binding: LayoutWaitDialogBinding

    /**
     * If no loader is set, a Uri still makes the image view visible, but nothing is loaded into
     * it.
     */
    private var imageLoader: ImageLoader? = null

    private fun showBlurredImageView() {
        binding.waitDialogBlurView.visibility = VISIBLE
        binding.waitDialogImageView.visibility = VISIBLE
    }

    init {
        binding = LayoutWaitDialogBinding.inflate(LayoutInflater.from(context), this)
        // Being clickable makes the overlay consume taps so they do not reach the views beneath
        // it.
        isClickable = true
        isFocusable = true
    }

    fun setImageLoader(loader: ImageLoader) {
        this.imageLoader = loader
    }

    override fun setVisibility(visibility: Int) {
        // Only GONE clears the bitmap, so INVISIBLE keeps the last image.
        if (visibility == GONE) binding.waitDialogImageView.setImageBitmap(null)
        super.setVisibility(visibility)
    }

    fun showBlurredBackground() {
        binding.waitDialogBlurView.visibility = VISIBLE
        binding.waitDialogImageView.visibility = GONE
    }

    fun showBlurredImage(picture: Bitmap) {
        binding.waitDialogImageView.setImageBitmap(picture)
        showBlurredImageView()
    }

    fun showBlurredImage(uri: Uri) {
        // A null or empty Uri falls back to showing the blurred background alone.
        if (uri.isNullOrEmpty()) {
            showBlurredBackground()
        } else {
            imageLoader?.loadImage(binding.waitDialogImageView, uri, toBlur = true)
            showBlurredImageView()
        }
    }
}
