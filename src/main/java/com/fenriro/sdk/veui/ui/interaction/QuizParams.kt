/*
 * Mutable state of one quiz option: a fixed id, editable text, and selection and placeholder
 * flags.
 */
package com.fenriro.sdk.veui.ui.interaction

data class QuizParams(
    val id: Long,
    var text: String,
    var isSelected: Boolean = false,
    var isPlaceholder: Boolean = false,
)
