package com.fenriro.sdk.veui.data

import com.fenriro.sdk.veui.ui.interaction.InterestResult

/**
 * Suggests interests for what the user types. No source of interests is configured, so the
 * suggestion list is empty.
 */
internal class InterestLoader {
    fun loadInterests(query: String): InterestResult = InterestResult.Success(emptyList())
}

/**
 * Interests could not be loaded.
 */
class InterestLoadingException : Exception()
