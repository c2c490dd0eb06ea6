package unnamed

/**
 * The settings used when the host sets none.
 */
class DefaultSettings

/**
 * Builds the shared value once, with [factory].
 */
fun <T> create(factory: () -> T): T = factory()
