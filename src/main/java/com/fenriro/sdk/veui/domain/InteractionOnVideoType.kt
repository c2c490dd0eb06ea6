package com.fenriro.sdk.veui.domain

import android.content.Context
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.veui.R

/**
 * Kinds of interaction a user can place on the video.
 */
enum class InteractionOnVideoType {
    POLL,
    QUIZ,
    QUESTION,
    INTEREST
}

/**
 * The list icon of the interaction kind, taken from the theme.
 */
fun InteractionOnVideoType.getBgResIdForInteractionType(context: Context): Int = context.getResIdFromAttr(
    when (this) {
        InteractionOnVideoType.POLL -> R.attr.interactions_list_poll
        InteractionOnVideoType.QUIZ -> R.attr.interactions_list_quiz
        InteractionOnVideoType.QUESTION -> R.attr.interactions_list_question
        InteractionOnVideoType.INTEREST -> R.attr.interactions_list_interest
    }
)
