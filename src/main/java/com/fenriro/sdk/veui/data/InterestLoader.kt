package com.fenriro.sdk.veui.data

import android.content.Context
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.InterestData
import com.fenriro.sdk.veui.ui.interaction.InterestResult
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Suggests interests for what the user types: the topics of the interest interaction
 * (R.array.interaction_interests, the interaction's data like the quiz's default answers) that
 * contain the typed text, case ignored.
 */
internal class InterestLoader : KoinComponent {
    private val context by inject<Context>()

    fun loadInterests(query: String): InterestResult = InterestResult.Success(
        context.resources.getStringArray(R.array.interaction_interests)
            .filter { it.contains(query, ignoreCase = true) }
            .map(::InterestData)
    )
}

/**
 * Interests could not be loaded.
 */
class InterestLoadingException : Exception()
