package com.fenriro.sdk.core.domain

/**
 * How drafts are kept when the editor is left or the video exported.
 */
enum class DraftConfig {
    DISABLED,
    ENABLED_ASK_TO_SAVE,
    ENABLED_ASK_IF_SAVE_NOT_EXPORT,
    ENABLED_SAVE_BY_DEFAULT
}
