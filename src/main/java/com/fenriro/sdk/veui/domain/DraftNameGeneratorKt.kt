/*
 * Factory function that returns the default date-based draft name generator.
 */
@file:JvmName("DraftNameGeneratorKt")

package com.fenriro.sdk.veui.domain

internal fun DraftNameGenerator(): DraftNameGenerator {
    return DefaultDraftNameGenerator()
}
