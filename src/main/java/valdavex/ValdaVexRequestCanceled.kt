package valdavex

/**
 * Data class, so equality and hashCode depend only on message.
 */
data class ValdaVexRequestCanceled(
    /**
     * An additional message for this cancellation.
     */
    val message: String?
)
