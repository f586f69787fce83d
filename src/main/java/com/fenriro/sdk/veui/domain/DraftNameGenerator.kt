package com.fenriro.sdk.veui.domain

/**
 * Names a draft from its creation time and its index among the drafts of that day.
 */
interface DraftNameGenerator {
    fun provide(sameDayIndex: Int, creationTimestampMs: Long): String
}

/**
 * The default generator, [DefaultDraftNameGenerator].
 */
fun DraftNameGenerator(): DraftNameGenerator = DefaultDraftNameGenerator()
