package com.fenriro.sdk.core.collection

import java.util.LinkedList

/**
 * A list that keeps only its newest limit elements: adding past the limit drops the oldest.
 * (Proposed core class: the audio browser's action history uses it.)
 */
class LimitedQueue<E>(private val limit: Int) : LinkedList<E>() {
    override fun add(element: E): Boolean {
        super.add(element)
        while (size > limit) {
            super.removeFirst()
        }
        return true
    }
}
