package com.fenriro.sdk.veui.domain

/**
 * Who sees an interaction view: its author edits it, a watcher answers it.
 */
enum class InteractionRole {
    AUTHOR,
    WATCHER
}
