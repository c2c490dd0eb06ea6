package unnamed

/**
 * The cache key and cache id of an API instance, both derived from its key prefix ("" for the
 * main instance, "abc_" for the key "abc").
 */
class CacheKeyAndId(private val prefix: String) {
    fun key(): String = prefix + "cache"

    fun id(): String = prefix.trimEnd('_')
}

/**
 * The API instances, by cache id, whose responses are verified.
 */
object VerificationMode {
    private val enabledIds = mutableSetOf<String>()

    fun enable(cacheId: String) {
        enabledIds += cacheId
    }
}
