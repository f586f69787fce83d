package org.daldazo.vision.fenriro.result

/** A value handed out once: a second read of getContentIfNotHandled gives null. */
class Event<out T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? {
        if (handled) return null
        handled = true
        return content
    }
}
