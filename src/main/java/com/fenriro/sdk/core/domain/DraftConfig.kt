package com.fenriro.sdk.core.domain

/** When the editor saves a draft. */
enum class DraftConfig {
    ENABLED_ASK_TO_SAVE,
    ENABLED_ASK_IF_SAVE_NOT_EXPORT,
    ENABLED_SAVE_BY_DEFAULT,
    DISABLED
}
