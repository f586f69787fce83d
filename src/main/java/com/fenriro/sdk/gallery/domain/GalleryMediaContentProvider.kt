/*
 * Hands the caller's extras back as a UI request intent. When the result intent arrives, it turns
 * the media request parameters into gallery pager arguments and shows GalleryPagerFragment in
 * videoCreationFragmentContainer of the host fragment's activity. The transaction goes on the back
 * stack, and the external flag chooses replace over add. init keeps no state.
 */
package com.fenriro.sdk.gallery.domain

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.ui.GalleryPagerArgs
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import java.lang.ref.WeakReference

class GalleryMediaContentProvider(private val external: Boolean) : ContentFeatureProvider<List<Uri>, Fragment> {

    override fun init(hostComponent: WeakReference<Fragment>) {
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
        hostComponent: WeakReference<Fragment>,
        intent: Intent,
        block: (List<Uri>) -> Unit
    ) {
        // Nothing is shown if the intent has no extras, the parameters cannot be read, or the host
        // reference has been cleared.
        intent.extras?.let { bundle ->
            ProvideMediaContentContract.obtainParams(bundle)?.let { args ->
                val mode = args.mode
                // The type collection is reduced to two flags, so any other media type in it is
                // dropped.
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

                // requireActivity throws if the host fragment is not attached to an activity, so
                // only a cleared weak reference is skipped quietly.
                hostComponent.get()?.requireActivity()?.supportFragmentManager?.also {
                    // Replace removes whatever the container shows before the gallery is added,
                    // while add leaves it underneath.
                    if (external) {
                        it.replaceFragment(
                            GalleryPagerFragment.newInstance(galleryArgs),
                            GalleryPagerFragment.TAG,
                            R.id.videoCreationFragmentContainer,
                            addToBackStack = true
                        )
                    } else {
                        it.addFragment(
                            GalleryPagerFragment.newInstance(galleryArgs),
                            GalleryPagerFragment.TAG,
                            R.id.videoCreationFragmentContainer,
                            addToBackStack = true
                        )
                    }
                }
            }
        }
    }
}
