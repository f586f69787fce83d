package listener

import android.view.View
import org.galrino.getter.getter_tokbox.controller.GetterTokboxViewController

/**
 * Stops the publisher's capturer once its view leaves the window.
 */
class PublisherViewAttachListener(private val controller: GetterTokboxViewController) :
    View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(v: View) {
        controller.stopCapturer()
    }
}
