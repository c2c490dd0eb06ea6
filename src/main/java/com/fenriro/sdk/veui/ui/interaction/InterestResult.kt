/*
 * Outcome of an interest search, holding either the loaded interests or the exception it failed
 * with.
 */
package com.fenriro.sdk.veui.ui.interaction

import com.fenriro.sdk.veui.domain.InterestData

internal sealed class InterestResult {
    data class Success(val interests: List<InterestData>) : InterestResult()
    data class Failure(val exception: Exception) : InterestResult()
}
