package org.daldazo.vision.fenriro.paging

/** State of a next-page load, shown in the list's footer row. */
data class NetworkState(val status: Status, val error: Throwable? = null) {
    companion object {
        fun loading() = NetworkState(Status.RUNNING)
        fun loaded() = NetworkState(Status.SUCCESS)
        fun error(error: Throwable) = NetworkState(Status.FAILED, error)
    }
}
