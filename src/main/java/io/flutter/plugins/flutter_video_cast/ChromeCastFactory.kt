/*
 * Creates the cast button platform view. The plugin stores the current activity through
 * setActivity, and create builds each ChromeCastController from that activity instead of the
 * context it is given.
 */
package io.flutter.plugins.flutter_video_cast

import android.app.Activity
import android.content.Context

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class ChromeCastFactory(binaryMessenger: BinaryMessenger) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    private val binaryMessenger: BinaryMessenger
    private var activity: Activity? = null

    init {
        this.binaryMessenger = binaryMessenger
    }

    fun getActivity(): Activity? {
        return activity
    }

    fun setActivity(activity: Activity?){
        this.activity = activity
    }

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // activity!! throws unless a non-null activity has been set, so views can only be created
        // while an activity is attached.
        return ChromeCastController(activity!!)
    }
}
