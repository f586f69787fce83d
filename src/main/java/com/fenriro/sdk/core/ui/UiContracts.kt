package com.fenriro.sdk.core.ui

/**
 * How long after a click further clicks on the same view are ignored.
 */
enum class ClickInterval(val milliseconds: Int) {
    NONE(0),
    SHORT(300),
    NORMAL(1000)
}

/**
 * A LiveData value meant to be handled once, such as a navigation or a message.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /** The content the first time it is read, then null. */
    val contentIfNotHandled: T?
        get() = if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    /** Marks the content handled without reading it. */
    fun decline() {
        hasBeenHandled = true
    }

    /** The content, whether or not it has been handled. */
    fun peekContent(): T = content
}
