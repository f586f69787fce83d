/*
 * Lets an activity host the gallery. requestContent wraps the caller's extras in a UI request
 * intent. handleResult reads the media request parameters from the result intent, builds gallery
 * pager arguments, and replaces the content of videoCreationFragmentContainer with
 * GalleryPagerFragment. init keeps no state.
 */
package com.fenriro.sdk.gallery.domain

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.ui.GalleryPagerArgs
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import java.lang.ref.WeakReference

class OpenFromGalleryMediaContentProvider : ContentFeatureProvider<List<Uri>, FragmentActivity> {

    override fun init(hostComponent: WeakReference<FragmentActivity>) {
        // NO OP
    }

    override fun requestContent(
        context: Context,
        extras: Bundle
    ): ContentFeatureProvider.Result<List<Uri>> =
        ContentFeatureProvider.Result.RequestUi(Intent().apply {
            putExtras(extras)
        })

    override fun handleResult(
        hostComponent: WeakReference<FragmentActivity>,
        intent: Intent,
        block: (List<Uri>) -> Unit
    ) {
        // Does nothing when the extras are missing, the parameters cannot be read, or the activity
        // reference has been cleared.
        intent.extras?.let { bundle ->
            ProvideMediaContentContract.obtainParams(bundle)?.let { args ->
                val mode = args.mode
                val videoTypeAllowed = args.types.contains(MediaType.Video)
                val imageTypeAllowed = args.types.contains(MediaType.Image)
                val max = args.maxCount
                val min = args.minCount

                val galleryArgs = GalleryPagerArgs(
                    videoTypeAllowed,
                    imageTypeAllowed,
                    max,
                    min,
                    mode
                )

                hostComponent.get()?.supportFragmentManager?.let { fragmentManager ->
                    if (fragmentManager.findFragmentByTag(GalleryPagerFragment.TAG) == null) {
                        fragmentManager.beginTransaction().apply {
                            replace(
                                R.id.videoCreationFragmentContainer,
                                GalleryPagerFragment.newInstance(galleryArgs),
                                GalleryPagerFragment.TAG
                            )
                            // Naming the back stack entry with the tag lets Back undo the replace
                            // and lets the entry be popped by that name.
                            addToBackStack(GalleryPagerFragment.TAG)
                            commit()
                        }
                    }
                }
            }
        }
    }
}
