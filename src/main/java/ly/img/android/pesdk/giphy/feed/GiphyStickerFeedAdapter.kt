/*
 * Shows paged sticker results as a grid of animated previews and passes the chosen sticker to a
 * listener. Paging supplies Data items, and the comparator decides which rows change. Each view
 * holder loads its item's preview GIF with Glide. A tap turns the item's original URL into an
 * ImageSource for the listener.
 */
package ly.img.android.pesdk.giphy.feed

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.giphy.data.Data
import ly.img.android.pesdk.ui.giphy_sticker.R
import ly.img.android.pesdk.ui.sticker.custom.CustomStickerSelectedListener
import ly.img.android.pesdk.ui.utils.ViewUtils

internal class GiphyStickerFeedAdapter(
  val stickerSelectedListener: CustomStickerSelectedListener,
  val gridCellRatio: Float,
) : PagingDataAdapter<Data, GiphyStickerFeedAdapter.StickerViewHolder>(GIPHY_STICKER_COMPARATOR) {

  override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
    val stickerData = getItem(position)
    holder.bind(stickerData)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.brivatix_image_view, parent, false)
    return StickerViewHolder(view)
  }

  internal inner class StickerViewHolder(view: View) : RecyclerView.ViewHolder(view),
    View.OnClickListener {

    private val imageView = view.findViewById<ImageView>(R.id.image)!!

    /**
     * Each holder fixes its cell shape once. A ratio of 1.5 becomes "1.5:1", which makes the image
     * 1.5 times as wide as it is high.
     */
    init {
      itemView.setOnClickListener(this)
      (imageView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio =
        "$gridCellRatio:1"
    }

    fun bind(data: Data?) {
      // The item may be null while Paging shows a placeholder, so the URL chain is null-safe. The
      // image is decoded at its full size, not the view's size.
      Glide
        .with(itemView)
        .load(data?.images?.previewGif?.url)
        .override(Target.SIZE_ORIGINAL)
        .into(imageView)
    }

    override fun onClick(view: View) {
      val stickerData: Data? = getItem(bindingAdapterPosition)
      ViewUtils.hideKeyboard(itemView)
      stickerSelectedListener.onStickerSelected(ImageSource.create(Uri.parse(stickerData?.images?.original?.url)))
    }
  }

  companion object {
    val GIPHY_STICKER_COMPARATOR = object : DiffUtil.ItemCallback<Data>() {
      // Rows match by id and are redrawn only when equals reports a change.
      override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean =
        oldItem.id == newItem.id

      override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean =
        oldItem == newItem
    }
  }
}
