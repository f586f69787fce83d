// Stand-in for the editor SDK's GL texture view (its OpenGL renderer, which can't run here): a
// TextureView bound to the editor's StateHandler whose posted render, update and finish steps
// do nothing but mark the view for redrawing.
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerContext

abstract class BrivaTixUITextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextureView(context, attrs), StateHandlerContext {

    override fun getStateHandler(): StateHandler = StateHandler.findInViewContext(context)

    /** The editor came back to the foreground: render again. */
    open fun onEditorResume() = postInvalidate()

    companion object {
        @JvmStatic
        fun runPostedRender(view: BrivaTixUITextureView) = view.postInvalidate()

        @JvmStatic
        fun runPostedUpdate(view: BrivaTixUITextureView) = view.postInvalidate()

        @JvmStatic
        fun runPostedFinish(view: BrivaTixUITextureView) {}
    }
}
