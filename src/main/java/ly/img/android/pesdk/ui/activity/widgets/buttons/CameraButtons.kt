/*
 * Three button views for a camera screen. The shutter and gallery buttons are ImageSourceViews
 * whose init blocks set a fixed drawable at construction, so any later setImageSource call
 * replaces it. The expand toggle adds nothing to AppCompatToggleButton beyond using the platform
 * toggle-button style attribute as its default.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatToggleButton
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.widgets.ImageSourceView

/** The button that takes the picture. */
open class ShutterButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageSourceView(context, attrs, defStyleAttr) {
    /**
     * Runs after the ImageSourceView constructor has finished, so the superclass is set up before
     * the icon is set. JvmOverloads gives XML inflation its two-argument constructor.
     */
    init {
        setImageSource(ImageSource.create(R.drawable.brivatix_icon_camera_shutter))
    }
}

/** The button that opens the gallery. */
open class GalleryButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageSourceView(context, attrs, defStyleAttr) {
    init {
        setImageSource(ImageSource.create(R.drawable.brivatix_icon_gallery))
    }
}

/** The button that shows and hides the filter list. */
open class ExpandToggleButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyleToggle) :
    AppCompatToggleButton(context, attrs, defStyleAttr)
