package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.ui.widgets.TrimSlider

/**
 * The trim slider of the selected sticker's or text's time range on the video's time line: its
 * handles set the sprite's start and end, and work only while the video is paused.
 */
open class TrimSpriteSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    TrimSlider(context, attrs, defStyleAttr) {

    private val sprite: SpriteLayerSettings?
        get() = stateHandler[LayerListSettings::class].selected as? SpriteLayerSettings

    override var trimStartInNano: Long
        get() = sprite?.startTimeInNanoseconds ?: 0L
        set(value) {
            sprite?.startTimeInNanoseconds = value.coerceIn(0L, trimEndInNano)
        }

    override var trimEndInNano: Long
        get() = sprite?.endTimeInNanoseconds?.takeIf { it >= 0 } ?: durationInNano
        set(value) {
            sprite?.endTimeInNanoseconds = value.coerceIn(trimStartInNano, durationInNano)
        }

    fun setControlsEnabled(enabled: Boolean) {
        controlsActive = enabled
        alpha = if (enabled) 1f else 0.5f
    }
}
