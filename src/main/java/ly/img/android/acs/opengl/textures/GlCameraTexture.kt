/*
 * Feeds CameraX preview frames into an external OES GL texture. attachToPreview installs a surface
 * provider that lazily creates a SurfaceTexture on this texture's handle and hands CameraX a
 * cached Surface over it. The provider also adopts the requested resolution as the texture size.
 * Each new frame calls onFrameAvailable, which notifies the listener given to attach;
 * updateTexture then latches the frame. onRelease discards the cached Surface and the
 * SurfaceTexture, so the next surface request rebuilds both.
 */
package ly.img.android.acs.opengl.textures

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.util.Log
import android.view.Surface
import androidx.annotation.UiThread
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import java.util.concurrent.Executor
import ly.img.android.acs.Camera
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.utils.ConditionalCache

class GlCameraTexture : GlTexture(TEXTURE_TARGET), SurfaceTexture.OnFrameAvailableListener {
    private var surfaceTexture: SurfaceTexture? = null

    /**
     * Releasing the cache releases its Surface and only logs a failure, so teardown continues.
     */
    private val surfaceCache = ConditionalCache<Surface> {
        try {
            it.release()
        } catch (e: Exception) {
            Log.e("GlCameraTexture", "surfaceCache", e)
        }
    }
    private var textureWidth = 0
    private var textureHeight = 0

    private var onFrameAvailableListener: OnFrameAvailableListener? = null

    @UiThread
    private fun buildSurfaceProvider(executor: Executor, camera: Camera): Preview.SurfaceProvider {
        return Preview.SurfaceProvider { request ->
            if (surfaceTexture == null) {
                // A new SurfaceTexture makes any Surface cached for an earlier one stale, so the
                // cache is dropped right after.
                SurfaceTexture(textureHandle).let {
                    it.setOnFrameAvailableListener(this@GlCameraTexture)
                    surfaceTexture = it
                    surfaceCache.release()
                }
            }
            // The camera receives the resolution as height then width, while the buffer size below
            // uses it as width by height.
            request.setTransformationInfoListener(executor) { transformation ->
                camera.transformListener(
                    transformation.rotationDegrees,
                    request.resolution.height,
                    request.resolution.width
                )
                textureWidth = request.resolution.width
                textureHeight = request.resolution.height
                surfaceTexture?.setDefaultBufferSize(
                    getTextureWidth(),
                    getTextureHeight()
                )
            }
            // The Surface comes from the getter below, so repeated requests share one Surface
            // until the cache is released.
            request.provideSurface(surface, executor) { }
        }
    }

    // Reuses the cached surface, creating one for the current surface texture when none is cached.
    private val surface: Surface
        get() {
            val boundCache = surfaceCache._bound
            boundCache.reuseCache = true
            val parent = boundCache.parent
            var cachedSurface = parent.cache
            if (cachedSurface == null) {
                cachedSurface = Surface(surfaceTexture)
                boundCache.parent.cache = cachedSurface
            }
            return cachedSurface
        }

    @Synchronized
    fun attach(onFrameAvailableListener: OnFrameAvailableListener?) {
        attach()
        this.onFrameAvailableListener = onFrameAvailableListener
    }

    /**
     * The matrix reflects the frame latched by the last updateTexture and is left untouched while
     * no SurfaceTexture exists.
     */
    fun getTransformMatrix(matrix: FloatArray?) {
        if (surfaceTexture != null) {
            surfaceTexture?.getTransformMatrix(matrix)
        }
    }

    override fun onRelease() {
        super.onRelease()
        if (surfaceTexture != null) {
            surfaceCache.release()
            surfaceTexture?.setOnFrameAvailableListener(null)
            surfaceTexture?.release()
            surfaceTexture = null
        }
    }

    override fun onAttach(target: Int) {
        setBehave(
            upScaleFiltering,
            downScaleFiltering,
            horizontalWrap,
            verticalWrap
        )
    }

    @Synchronized
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        // A listener must be set through attach before the first frame arrives; a null listener
        // throws here.
        onFrameAvailableListener!!.onFrameAvailable(this)
    }

    fun updateTexture() {
        if (surfaceTexture != null) {
            // updateTexImage must run on the thread that holds the GL context owning this texture.
            surfaceTexture?.updateTexImage()
            textureChanged()
        }
    }

    override fun getTextureWidth(): Int {
        return textureWidth
    }

    override fun getTextureHeight(): Int {
        return textureHeight
    }

    override fun isExternalTexture(): Boolean {
        return true
    }

    @UiThread
    public fun attachToPreview(preview: Preview, camera: Camera) {
        preview.setSurfaceProvider(buildSurfaceProvider(camera.mainExecutor, camera))
    }

    interface OnFrameAvailableListener {
        fun onFrameAvailable(texture: GlCameraTexture)
    }

    companion object {
        /**
         * SurfaceTexture can only write into textures bound to this external target.
         */
        private const val TEXTURE_TARGET = GLES11Ext.GL_TEXTURE_EXTERNAL_OES
    }
}
