/*
 * Gson model of a user profile, each property bound by its serialized name to a snake_case JSON
 * key; all fields are nullable, so a missing key leaves null.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as b_2

@Keep
data class User(
  @b_2("avatar_url") val avatarUrl: String?,
  @b_2("banner_image") val bannerImage: String?,
  @b_2("banner_url") val bannerUrl: String?,
  @b_2("description") val description: String?,
  @b_2("display_name") val displayName: String?,
  @b_2("instagram_url") val instagramUrl: String?,
  @b_2("is_verified") val isVerified: Boolean?,
  @b_2("profile_url") val profileUrl: String?,
  @b_2("username") val username: String?,
  @b_2("website_url") val websiteUrl: String?,
)
