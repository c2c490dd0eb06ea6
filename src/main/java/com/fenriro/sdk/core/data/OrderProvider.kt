package com.fenriro.sdk.core.data

/**
 * Order in which effects are listed: [provide] gives effect names, earliest first. Names not in
 * the list come after the listed ones.
 */
interface OrderProvider {
    fun provide(): List<String> = emptyList()

    /**
     * Key of an effect name or path; a path counts by its last segment.
     */
    fun hashOf(name: String): Int = name.substringAfterLast('/').hashCode()

    fun orderOf(hash: Int): Int = provide().indexOfFirst { hashOf(it) == hash }.takeIf { it >= 0 } ?: Int.MAX_VALUE
}
