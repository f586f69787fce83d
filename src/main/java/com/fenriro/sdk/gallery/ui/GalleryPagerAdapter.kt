/*
 * Supplies a ViewPager2 with one gallery fragment per entry in mediaTypes, in list order. Each
 * page gets GalleryArgs with the shared mode, multi-choice on and the GalleryMediaType for its
 * single type.
 */
package com.fenriro.sdk.gallery.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.media.MediaType

internal class GalleryPagerAdapter(
    private val mode: OpenGalleryMode,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    val mediaTypes: List<MediaType>
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = mediaTypes.size

    /**
     * The when has no else branch, so it compiles only while Video and Image are the only
     * MediaType cases; a position outside mediaTypes throws.
     */
    override fun createFragment(position: Int): Fragment =
        when (mediaTypes[position]) {
            MediaType.Video -> {
                GalleryArgs(mode, true, galleryMediaType = GalleryMediaType.VIDEO).let(GalleryFragment::newInstance)
            }
            MediaType.Image -> {
                GalleryArgs(mode, true, galleryMediaType = GalleryMediaType.IMAGE).let(GalleryFragment::newInstance)
            }
        }
}
