package com.fenriro.sdk.core.params

/**
 * Options for processing a still image (photo) through the effect player.
 */
class ProcessImageParams
