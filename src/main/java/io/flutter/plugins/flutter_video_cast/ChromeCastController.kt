package io.flutter.plugins.flutter_video_cast

import W3.B_2
import W3.D_2
import W3.a_2

import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.view.ContextThemeWrapper

import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.cast.zzc
import com.google.android.gms.internal.cast.zzml
import com.google.android.gms.internal.cast.zzp

import io.flutter.plugin.platform.PlatformView

import java.lang.ref.WeakReference

/**
 * Platform view that shows a MediaRouteButton configured with the cast route selector.
 */
class ChromeCastController (context: Context) : PlatformView {
    private val chromeCastButton: MediaRouteButton

    init {
        // The themed wrapper gives the button an AppCompat theme whatever theme the passed context
        // carries.
        val chromeCastButtonContext: Context =
            ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)
        chromeCastButton = MediaRouteButton(chromeCastButtonContext)

        // Applies the cast route selector and keeps a weak reference to the button
        Preconditions.checkMainThread("Must be called from the main thread.")
        Preconditions.checkMainThread("Must be called from the main thread.")
        val castContext = CastContext.g(context)
        // Without a CastContext, the button keeps its default selector but is still registered and
        // enabled.
        if (castContext != null) {
            Preconditions.checkMainThread("Must be called from the main thread.")
            val selector: MediaRouteSelector? = try {
                val proxy = castContext.b as B_2
                val parcel = proxy.zzb(1, proxy.zza())
                val bundle = zzc.zza(parcel, Bundle.CREATOR) as Bundle
                parcel.recycle()
                MediaRouteSelector.fromBundle(bundle)
            } catch (e: RemoteException) {
                CastContext.m.a(e, "Unable to call %s on %s.", "getMergedSelectorAsBundle", D_2::class.java.simpleName)
                null
            }
            if (selector != null)
                chromeCastButton.routeSelector = selector
        }
        // The shared list is guarded by a_2.b. The weak reference does not keep the button
        // reachable after the view is dropped.
        synchronized(a_2.b) {
            a_2.a.add(WeakReference(chromeCastButton))
        }
        zzp.zzd(zzml.CAST_DEFAULT_MEDIA_ROUTER_DIALOG)

        // Enabling is posted to the button's queue, so it runs on the UI thread after
        // construction.
        chromeCastButton.post { chromeCastButton.isEnabled = true }
    }

    override fun getView(): MediaRouteButton {
        return chromeCastButton
    }

    override fun dispose() {}
}
