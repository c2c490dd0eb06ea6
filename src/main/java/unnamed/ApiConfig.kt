/*
 * Derives a cache key and id from a prefix built from the API key, with the main instance using an
 * empty prefix, and can enable verification mode at construction.
 */
package unnamed

class ApiConfig(private val apiKey: String, val isMainInstance: Boolean = false, private val enableVerificationMode: Boolean = false) {
    private var cacheKey: String = ""
    private var cacheId: String = ""

    init {
        val cacheKeyAndId =  CacheKeyAndId(this.keyPrefix())
        cacheKey = cacheKeyAndId.key()
        cacheId = cacheKeyAndId.id()
        // Verification mode is enabled only when requested and the derived id is non-empty.
        if (this.enableVerificationMode && !cacheId.isNullOrEmpty()) {
            VerificationMode.enable(cacheId!!)
        }
    }

    fun keyPrefix(): String {
        return if (this.isMainInstance) "" else apiKey + "_"
    }

    fun getCacheKey(): String {
        return cacheKey
    }

    fun getCacheId(): String {
        return cacheId
    }
}
