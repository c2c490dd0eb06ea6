package com.fenriro.sdk.core.effects

/**
 * Interface for templates providers
 */
interface ThemeProvider {
    /**
     * Provides list of String representation (e.g. identifiers or uri) of effects on timeline
     * @param request instance of [AutoCutRequest]
     * @param params effects params
     * @param shouldContinueProcessing method that is called to check whether processing can be further performed
     * @throws InterruptedException exception to be thrown to interrupt previous operation of effects provision
     */
    @Throws(InterruptedException::class)
    suspend fun provide(
        request: AutoCutRequest,
        params: ThemeParams,
        shouldContinueProcessing: () -> Boolean
    ): List<String>?
}
