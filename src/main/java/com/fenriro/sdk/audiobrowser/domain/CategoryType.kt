package com.fenriro.sdk.audiobrowser.domain

/**
 * Type of a track category
 */
enum class CategoryType {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    COLLECTION,
    GENRE,
}
