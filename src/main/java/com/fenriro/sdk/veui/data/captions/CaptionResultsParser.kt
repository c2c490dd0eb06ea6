package com.fenriro.sdk.veui.data.captions

/**
 * Parses a set of caption segments into a list of captions.
 *
 * Each segment contains a word/broken word and corresponding time range, 
 * captions can have multiple segments and time range.
 */
class CaptionResultsParser {

    data class Params(
        /**
         * Target caption duration (*not a line duration*).
         *
         * Captions with duration over [targetDurationMs] will be split into multiple.
         */
        val targetDurationMs: Long,

        /**
         * Minimum caption duration (*not a line duration*). Used to avoid too short captions.
         *
         * Captions shorter than [minDurationMs] are extended with following segments,
         * the last one is merged into the previous caption.
         */
        val minDurationMs: Long,

        /**
         * Maximum caption line length. Used to split captions that contain a lot of text to be shown in one line.
         *
         * Any segment that is exceeded by [maxLineCharacters] will be moved to a separate caption.
         */
        val maxLineCharacters: Int,
    )

    data class Result(
        val startMs: Long,
        val endMs: Long,
        val text: String,
    )

    /**
     * Parses a list of caption segments into a list of lines considering provided params.
     */
    fun parse(response: CaptionsApiResponse, params: Params): List<Result> {
        /**
         * Blank text yields no captions even when segments are present, and vice versa.
         */
        if (response.text.isBlank() || response.segments.isEmpty()) return emptyList()

        val parsedCaptions = mutableListOf<List<Segment>>()

        var currentCaption = mutableListOf<Segment>()

        /**
         * The new segment is ignored: past the target duration a caption keeps growing only while
         * it is still shorter than minDurationMs.
         */
        val limitByMinDuration: (Segment, List<Segment>) -> Boolean = { _, caption ->
            caption.totalDurationMs() < params.minDurationMs
        }
        /**
         * The joined text plus the new word is counted, but not the space that joining adds.
         */
        val limitByCharacters: (Segment, List<Segment>) -> Boolean = { segment, caption ->
            caption.text().length + segment.word.length <= params.maxLineCharacters
        }

        for (segment in response.segments) {
            if (currentCaption.isEmpty()) {
                currentCaption.add(segment)
                continue
            }

            // This is measured from the caption's last end, so a gap before the segment counts
            // too: a caption spanning 0–900 ms plus a segment at 1000–1400 ms totals 1400 ms.
            val durationToAppend = segment.endMs - currentCaption.last().endMs
            // Within the target duration only the line length can close a caption, and beyond it
            // only the minimum duration can.
            if (currentCaption.totalDurationMs() + durationToAppend <= params.targetDurationMs) {
                handleCaptionResult(segment, currentCaption, parsedCaptions, limitByCharacters)
            } else {
                handleCaptionResult(segment, currentCaption, parsedCaptions, limitByMinDuration)
            }
        }

        if (currentCaption.isNotEmpty()) {
            // A short trailing caption is merged into the previous one. If it is the only caption,
            // it is kept as is.
            if (parsedCaptions.isNotEmpty() && currentCaption.totalDurationMs() < params.minDurationMs) {
                val lastCaption = parsedCaptions.last().toMutableList()
                lastCaption.addAll(currentCaption.toList())

                parsedCaptions.removeLast()
                currentCaption = lastCaption
            }

            parsedCaptions.add(currentCaption)
        }

        /**
         * Empty lists are never added here, because every caption starts with a segment.
         * mapNotNull only guards toResult.
         */
        return parsedCaptions.mapNotNull { it.toResult() }
    }

    /**
     * Fills a caption using a predicate of a desired caption parsing behavior,
     * moving a finished caption to [results].
     */
    private fun handleCaptionResult(
        segment: Segment,
        caption: MutableList<Segment>,
        results: MutableList<List<Segment>>,
        predicate: (Segment, List<Segment>) -> Boolean,
    ) {
        if (predicate(segment, caption)) {
            caption.add(segment)
        } else {
            results.add(caption.toList())

            caption.clear()
            caption.add(segment)
        }
    }

    /**
     * Converts list of [Segment] into [Result].
     */
    private fun List<Segment>.toResult(): Result? {
        if (isEmpty()) return null

        return Result(
            startMs = first().startMs,
            endMs = last().endMs,
            text = text(),
        )
    }

}
