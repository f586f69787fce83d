/*
 * Maps integer status codes to IN_PROGRESS (1) or DONE (2).
 */
package com.fenriro.sdk.audiobrowser.mubert

enum class GenerateStatus(
    val code: Int
){
    IN_PROGRESS(1),
    DONE(2);

    companion object {
        /**
         * Any other code, for example 3, makes first throw NoSuchElementException.
         */
        fun getByCode(code: Int): GenerateStatus {
            return GenerateStatus.values().first { it.code == code}
        }
    }
}
