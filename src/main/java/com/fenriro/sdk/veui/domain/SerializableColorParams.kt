package com.fenriro.sdk.veui.domain

import androidx.annotation.Keep

/**
 * The colour (LUT) effect saved with the session, by its title; "" is no colour effect.
 */
@Keep
data class SerializableColorParams(val title: String)
