/*
 * Carries one texture to draw (id, external flag, vertical flip, transform matrix and size) and
 * compares instances by value. The matrix array is compared by content, where the data class
 * default would compare array references.
 */
package com.fenriro.sdk.core.pip

data class PictureInPictureDrawData(
    val textureId : Int,
    val isTextureExternal: Boolean,
    val isFlipVertical: Boolean,
    val textureMatrix: FloatArray,
    val width : Int,
    val height : Int
) {
    override operator fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if ((other == null) || (javaClass != other.javaClass)) {
            return false
        }

        val bId = (other as PictureInPictureDrawData).textureId
        if (textureId != bId) {
            return false
        }

        if (isTextureExternal != other.isTextureExternal) {
            return false
        }

        if (isFlipVertical != other.isFlipVertical) {
            return false
        }

        val bTextureMatrix = other.textureMatrix
        // Two distinct arrays holding the same elements count as equal here, so the hash below
        // must use the array content too.
        if (!textureMatrix.contentEquals(bTextureMatrix)) {
            return false
        }

        if (width != other.width) {
            return false
        }

        return height == other.height
    }

    override fun hashCode(): Int {
        var result = textureId
        result = 31 * result + isTextureExternal.hashCode()
        result = 31 * result + isFlipVertical.hashCode()
        // Hashing the array content keeps equal objects with separate but identical matrices at
        // the same hash.
        result = 31 * result + textureMatrix.contentHashCode()
        result = 31 * result + width
        result = 31 * result + height

        return result
    }
}
