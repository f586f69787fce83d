package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.ui.widgets.TrimSlider

/** The trim slider of a sticker's or text's time range; its handles work only while the video is paused. */
open class TrimSpriteSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    TrimSlider(context, attrs, defStyleAttr) {

    fun setControlsEnabled(enabled: Boolean) {
        controlsActive = enabled
        alpha = if (enabled) 1f else 0.5f
    }
}
