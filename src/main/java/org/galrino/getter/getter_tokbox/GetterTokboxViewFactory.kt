/*
 * Flutter calls create for each platform view of this type, and every call builds a new
 * controller. That controller's container is the view that is shown, and its dispose runs when
 * Flutter disposes the view.
 */
package org.galrino.getter.getter_tokbox

import android.content.Context
import android.view.View
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import model.PublisherInfo
import org.galrino.getter.getter_tokbox.controller.GetterTokboxViewController

/**
 * Makes the view and its controller; the creation arguments may carry the publisher's "name".
 */
class GetterTokboxViewFactory(private val messenger: BinaryMessenger) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // Arguments that aren't a map, or a name that is missing or not a string (e.g. {"name":
        // 5}), give PublisherInfo(null).
        val controller = GetterTokboxViewController(
            context, viewId, messenger, PublisherInfo((args as? Map<*, *>)?.get("name") as? String)
        )
        return object : PlatformView {
            override fun getView(): View = controller.getContainer()

            override fun dispose() {
                controller.dispose()
            }
        }
    }
}
