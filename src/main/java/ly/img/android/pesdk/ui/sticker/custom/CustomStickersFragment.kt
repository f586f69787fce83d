package ly.img.android.pesdk.ui.sticker.custom

import androidx.fragment.app.Fragment

/** The fragment a custom sticker category shows in the sticker panel (e.g. the Giphy feed). */
abstract class CustomStickersFragment : Fragment() {

    protected var stickerSelectedListener: CustomStickerSelectedListener? = null
        private set

    fun setStickerSelectedListener(listener: CustomStickerSelectedListener?) {
        stickerSelectedListener = listener
    }

    /** The sticker panel is closing. */
    open fun onStickerPanelClosed() {}
}
