package com.fenriro.sdk.veui.domain

/**
 * What the loading screen waits for.
 */
enum class LoadingType {
    EXPORT,
    EXPORT_DRAFT,
    IMPORT
}
