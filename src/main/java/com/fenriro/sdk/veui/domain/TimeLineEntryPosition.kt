/*
 * Span of the timeline with its color; its fields are changed in place.
 */
package com.fenriro.sdk.veui.domain

data class TimeLineEntryPosition(var startPosition: Float, var endPosition: Float, var colorInt: Int)
