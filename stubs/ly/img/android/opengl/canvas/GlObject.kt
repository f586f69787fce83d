// Stand-in for the editor SDK's OpenGL engine (a renderer that can't run here): GL objects are
// plain objects; textures hold their pixels in memory and programs copy them (see GlTexture).
package ly.img.android.opengl.canvas

import kotlin.reflect.KProperty

/** An object that lives in a GL context: released when the context goes, rebound when it comes back. */
abstract class GlObject {

    open fun onRelease() {}

    open fun onRebound() {}

    /** A value that belongs to the GL context; it is made on first use. */
    class GlContextBound<T>(private val initializer: () -> T) {
        private var initialized = false
        private var value: T? = null

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            if (!initialized) {
                value = initializer()
                initialized = true
            }
            @Suppress("UNCHECKED_CAST")
            return value as T
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            this.value = value
            initialized = true
        }
    }
}
