/*
 * Holds the last ImageSource given and shows its bitmap. The bitmap is decoded at once on the
 * calling thread, or, with lazy update on, decoded by the worker and set back on the view's
 * thread.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ThreadUtils

/** An image view that shows an ImageSource; with lazy update the bitmap is decoded on the worker. */
open class ImageSourceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var imageSource: ImageSource? = null
        private set

    /**
     * Affects only later setImageSource calls; the image already shown stays as it is.
     */
    private var lazyUpdate = false

    fun setLazyUpdate(lazy: Boolean) {
        lazyUpdate = lazy
    }

    open fun setImageSource(source: ImageSource?) {
        imageSource = source
        // A null source clears the image at once in either mode.
        if (source == null) {
            setImageBitmap(null)
        } else if (lazyUpdate) {
            ThreadUtils.getWorker().addTask(Runnable {
                val bitmap = source.bitmap
                // The identity check drops a decoded bitmap when a newer source was set in the
                // meantime, so an older decode that finishes late cannot replace a newer image.
                post { if (imageSource === source) setImageBitmap(bitmap) }
            })
        } else {
            setImageBitmap(source.bitmap)
        }
    }
}
