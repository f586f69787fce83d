/*
 * Models the on-video interaction kinds as a closed set of Parcelable variants. Each subclass
 * passes its own InteractionOnVideoType to the superclass, so callers can read type and
 * appearanceParams without checking which variant they hold.
 */
package com.fenriro.sdk.veui.domain

import android.os.Parcelable
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import kotlinx.parcelize.Parcelize

sealed class InteractionParams(
    val type: InteractionOnVideoType,
    val appearanceParams: InteractionOnVideoAppearanceParams? = null,
) : Parcelable {
    /**
     * Quiz and Question pass appearance on to the base class, so appearance and appearanceParams
     * are the same value.
     */
    @Parcelize
    data class Quiz(
        val question: String = "",
        val answers: List<QuizData> = emptyList(),
        val appearance: InteractionOnVideoAppearanceParams? = null,
    ) : InteractionParams(InteractionOnVideoType.QUIZ, appearance)

    @Parcelize
    data class Question(
        val question: String = "",
        val appearance: InteractionOnVideoAppearanceParams? = null,
    ) : InteractionParams(InteractionOnVideoType.QUESTION, appearance)

    /**
     * Poll and Interest pass no appearance, so their appearanceParams is always null.
     */
    @Parcelize
    data class Poll(
        val question: String = "",
        val positiveAnswer: String = "",
        val negativeAnswer: String = ""
    ) : InteractionParams(InteractionOnVideoType.POLL)

    @Parcelize
    data class Interest(
        val interestData: InterestData
    ): InteractionParams(InteractionOnVideoType.INTEREST)
}
