/*
 * Shows an icon and a volume text side by side. The layout's views come from the generated
 * binding, and setVolumeText changes only the text.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.fenriro.sdk.veui.databinding.ViewVideoVolumeBinding

/**
 * The volume label beside the video timeline: an icon and the volume text.
 */
internal class VideoVolumeView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attr, defStyle) {

    /**
     * Inflated with this view as parent, so the layout's views become this row's children.
     */
    private val binding = ViewVideoVolumeBinding.inflate(android.view.LayoutInflater.from(context), this)

    init {
        orientation = HORIZONTAL
    }

    fun setVolumeText(text: String) {
        binding.videoVolumeTextView.text = text
    }
}
