package com.fenriro.sdk.ve

/**
 * A video engine task (such as trimming) failed.
 */
class VETaskException(message: String, cause: Throwable? = null) : Exception(message, cause)
