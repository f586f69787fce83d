/*
 * Gson model of one still rendition: its size, dimensions and URL, all nullable strings.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as b_2

@Keep
data class WStill(
  @b_2("height") val height: String?,
  @b_2("size") val size: String?,
  @b_2("url") val url: String?,
  @b_2("width") val width: String?,
)
