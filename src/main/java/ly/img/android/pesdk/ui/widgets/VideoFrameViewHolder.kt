/*
 * Binds a FrameItem to the image view found by the contentHolder id. It shows the item's thumbnail
 * and sizes the view to the item's width, and it ignores selection.
 */
package ly.img.android.pesdk.ui.widgets

import android.view.View
import androidx.annotation.Keep
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.video_trim.R
import kotlin.math.roundToInt

@Keep
open class VideoFrameViewHolder @Keep constructor(v: View) : DataSourceListAdapter.ViewHolder<FrameItem, Void>(v) {

    private val contentHolder: ImageSourceView = v.findViewById(R.id.contentHolder)!!
    override fun bindData(rawItem: FrameItem) {
        contentHolder.setImageSource(rawItem.thumbnailSource)
        // Rounds to the nearest pixel, so 12.5f becomes 13 and 12.4f becomes 12.
        contentHolder.layoutParams.width = rawItem.width.roundToInt()
    }

    override fun setSelectedState(selected: Boolean) {
        // NOOP
    }

    init {
        contentHolder.setLazyUpdate(true)
    }
}
