/*
 * Loading and Empty are shared singletons; the covariant type lets them, and Error, stand for any
 * ViewState<V>.
 */
package org.daldazo.vision.fenriro.paging

/** State of a first load. */
sealed class ViewState<out V> {
    object Loading : ViewState<Nothing>()
    class Success<V>(val value: V) : ViewState<V>()
    object Empty : ViewState<Nothing>()
    class Error(val error: Throwable) : ViewState<Nothing>()
}
