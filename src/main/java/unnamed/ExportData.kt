package unnamed

/**
 * What the React Native host asks of the export: an optional watermark.
 */
class ExportData(private val watermark: Watermark?) {
    fun watermark() = watermark

    class Watermark(private val text: String?) {
        fun text() = text
    }
}
