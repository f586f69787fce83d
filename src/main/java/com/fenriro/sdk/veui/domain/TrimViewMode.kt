package com.fenriro.sdk.veui.domain

import androidx.annotation.IntDef

/**
 * View mode which allow customize interaction with left and right pointer views.
 */
@IntDef(
    TrimViewMode.DEFAULT,
    TrimViewMode.LEFT_POINTER,
    TrimViewMode.RIGHT_POINTER,
    TrimViewMode.PLAYER_POINTER,
    TrimViewMode.SCROLL
)
/**
 * SOURCE retention means only lint checks it. At runtime modes are plain Ints, and any Int
 * compiles.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class TrimViewMode {
    companion object {
        /**
         * Default mode when any user interaction with trim view will update pointers position.
         */
        const val DEFAULT = 0

        /**
         * Interactions with trim view will update left pointer position only.
         */
        const val LEFT_POINTER = 1

        /**
         * Interactions with trim view will update right pointer position only.
         */
        const val RIGHT_POINTER = 2

        /**
         * Interactions with trim view will update pointer under current player position
         */
        const val PLAYER_POINTER = 3

        /**
         * Player possition follow scrolling action of video.
         * By dragging/scrolling it, you can select the precise position of the video you need
         */
        const val SCROLL = 4
    }
}
