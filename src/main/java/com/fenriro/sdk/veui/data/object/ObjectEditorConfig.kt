package com.fenriro.sdk.veui.data.`object`

/**
 * Object editor module configuration. Contains only object editor related properties.
 */
data class ObjectEditorConfig(
    /**
     * Maximum number of visible object effect timeline tracks.
     *
     * Default value: 4
     */
    var objectMaxVisibleTimelineCount: Int = 4,

    /**
     * The number of sticker instances creating at the first time.
     *
     * Default value: 2
     */
    var objectInitialTimelineCount: Int = 2,

    /**
     * Default object effect duration in milliseconds
     *
     * Default value: 3000
     */
    var objectEffectDefaultDuration: Long = 3000L,

    /**
     * Minimum duration for sticker and text object effects in milliseconds
     *
     * Default value: 100
     */
    var objectEffectMinDurationMs: Long = 100L,

    /**
     * Option to display sticker and text object effects simultaneously on the same timeline.
     *
     * Default value: false
     */
    var showObjectEffectsTogether: Boolean = false,

    /**
     * Milliseconds of vibration before an object editor action.
     *
     * Default value: 2
     */
    var objectEditorVibrateActionDurationMs: Long = 2L
)
