/*
 * Converts a QuizParams into QuizData, copying id, text and selection; the placeholder flag is not
 * carried over.
 */
@file:JvmName("QuizParamsKt")

package com.fenriro.sdk.veui.ui.interaction

import com.fenriro.sdk.veui.domain.QuizData

internal fun QuizParams.toQuizData(): QuizData {
    return QuizData(
        id = this.id,
        text = this.text,
        isSelected = this.isSelected,
    )
}
