// Stand-in for the editor SDK's OpenGL engine (a renderer that can't run here): the GL render
// thread; there is no EGL context, only the thread the engine would render on.
package ly.img.android.opengl.egl

open class GLThread : Thread("GLThread") {
    @Volatile
    var lowPriority = false

    /** Frees the memory the renderer holds. */
    fun freeMemory() {}

    /** Ends the thread once it has nothing to render. */
    fun releaseWhenIdle() {
        if (current === this) current = null
    }

    companion object {
        @Volatile
        @JvmStatic
        var current: GLThread? = null
            private set

        @JvmStatic
        fun obtain(): GLThread = current ?: GLThread().also { current = it }
    }
}
