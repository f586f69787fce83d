package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as b_2

/** A page of the Giphy API's answer: the stickers of the page. */
@Keep
data class GiphyData(
  @b_2("data") val data: List<Data>,
)

/** A sticker of the Giphy API: its id, title and the renditions of its image. */
@Keep
data class Data(
  @b_2("id") val id: String,
  @b_2("title") val title: String?,
  @b_2("images") val images: Images?,
  @b_2("user") val user: User?,
)

/** The renditions of a sticker the feed uses: the small preview and the original. */
@Keep
data class Images(
  @b_2("preview_gif") val previewGif: WStill?,
  @b_2("original") val original: WStill?,
)
