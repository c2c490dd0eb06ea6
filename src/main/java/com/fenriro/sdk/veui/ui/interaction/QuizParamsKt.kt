package com.fenriro.sdk.veui.ui.interaction

import com.fenriro.sdk.veui.domain.QuizData

/**
 * The answer as stored in the quiz interaction params.
 */
internal fun QuizParams.toQuizData() = QuizData(id, text, isSelected)
